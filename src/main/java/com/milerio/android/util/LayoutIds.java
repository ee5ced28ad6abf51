/*
 * Layout ids given as literal ints, plus SHOW_CREDITS, which is taken from R.bool rather than
 * R.layout.
 */
package com.milerio.android.util;

import com.milerio.android.R;

/** Resource ids */
public final class LayoutIds
{
	public final static int LAYOUT_HOME = 0x7f0c000c;
	public final static int LAYOUT_SCAN = 0x7f0c000d;
	public final static int LAYOUT_RESULT = 0x7f0c000f;
	public final static int SHOW_CREDITS = R.bool.show_credits;
}
