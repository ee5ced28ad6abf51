/*
 * Public alias of the id of the preferences XML resource, usable as a compile-time constant.
 */
package com.milerio.android.res;

import com.milerio.android.R;

/** XML resource ids */
public final class XmlResources
{
	public static final int preferences = R.xml.preferences;
}
