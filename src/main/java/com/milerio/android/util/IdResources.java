/*
 * Re-exports view ids from R as public constants, so code can refer to them through this class.
 * Upper-case names cover the about, help and wizard views; lower-case names repeat the resource
 * names of the about, license and password views.
 */
package com.milerio.android.util;

import com.milerio.android.R;

/** View ids */
public final class IdResources
{
	/**
	 * Each value is exactly the R id of the same view; nothing is computed or remapped.
	 */
	public static final int ABOUT_CLOSE_BUTTON = R.id.about_close_button;
	public static final int ABOUT_CREDITS_BUTTON = R.id.about_credits_button;
	public static final int ABOUT_WEB_VIEW = R.id.about_web_view;
	public static final int HELP_BACK_BUTTON = R.id.help_back_button;
	public static final int HELP_CLOSE_BUTTON = R.id.help_close_button;
	public static final int HELP_WEB_VIEW = R.id.help_web_view;
	/**
	 * The wizard ids cover the title, background, description, indicators, pager and the back and
	 * next buttons.
	 */
	public static final int WIZARD_APP_TITLE = R.id.wizard_app_title;
	public static final int WIZARD_BACKGROUND = R.id.wizard_background;
	public static final int WIZARD_BACK_BUTTON = R.id.wizard_back_button;
	public static final int WIZARD_DESCRIPTION = R.id.wizard_description;
	public static final int WIZARD_INDICATORS = R.id.wizard_indicators;
	public static final int WIZARD_NEXT_BUTTON = R.id.wizard_next_button;
	public static final int WIZARD_PAGER = R.id.wizard_pager;
	public static final int WIZARD_TITLE = R.id.wizard_title;
	/**
	 * From here on the constant names match the resource names exactly.
	 */
	public static final int about_license = R.id.about_license;
	public static final int about_links = R.id.about_links;
	public static final int about_version = R.id.about_version;
	public static final int license_form = R.id.license_form;
	public static final int license_item_description = R.id.license_item_description;
	public static final int license_item_price = R.id.license_item_price;
	public static final int license_item_title = R.id.license_item_title;
	public static final int license_key = R.id.license_key;
	public static final int license_progress = R.id.license_progress;
	public static final int license_submit = R.id.license_submit;
	public static final int license_system_id = R.id.license_system_id;
	/**
	 * The password ids cover entry, confirmation and a new password, each with its own hint view.
	 */
	public static final int password = R.id.password;
	public static final int password_confirm = R.id.password_confirm;
	public static final int password_confirm_hint = R.id.password_confirm_hint;
	public static final int password_hint = R.id.password_hint;
	public static final int password_new = R.id.password_new;
	public static final int password_new_hint = R.id.password_new_hint;
}
