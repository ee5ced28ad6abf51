/*
 * Re-exports layout ids from R as public constants: upper-case aliases for the about, help and
 * setup wizard layouts, and resource-named constants for the rest.
 */
package com.milerio.android.util;

import com.milerio.android.R;

/** Layout ids */
public final class LayoutResources
{
	public static final int ABOUT = R.layout.about;
	public static final int HELP = R.layout.help;
	public static final int SETUP_WIZARD = R.layout.setup_wizard;
	public static final int SETUP_WIZARD_HTML = R.layout.setup_wizard_html;
	/**
	 * From here on the constant names match the layout resource names exactly.
	 */
	public static final int about_dialog = R.layout.about_dialog;
	public static final int license_item = R.layout.license_item;
	public static final int manual_license = R.layout.manual_license;
	public static final int password_change = R.layout.password_change;
	public static final int password_enter = R.layout.password_enter;
}
