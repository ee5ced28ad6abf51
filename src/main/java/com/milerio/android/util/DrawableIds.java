/*
 * Drawable resource ids: the icon and logo ids are literal int values, while the two indicator ids
 * are read from R.drawable.
 */
package com.milerio.android.util;

import com.milerio.android.R;

/** Resource ids */
public final class DrawableIds
{
	public final static int DRAWABLE_ICON = 0x7f020004;
	public final static int DRAWABLE_LOGO = 0x7f020005;
	public final static int INDICATOR_ACTIVE = R.drawable.indicator_active;
	public final static int INDICATOR_INACTIVE = R.drawable.indicator_inactive;
}
