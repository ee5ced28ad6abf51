/*
 * Gives view id resources short names: four ai_ fields of a list item, the automatic send checkbox
 * and five history_ fields of a history row. The values are for findViewById.
 */
package com.milerio.android.bluescanner;

/**
 * View ids of the scanner's lists and dialogs, each the app's id resource of the same name.
 */
public final class ViewIds
{
	public static final int ai_name = R.id.ai_name;
	public static final int ai_code = R.id.ai_code;
	public static final int ai_description = R.id.ai_description;
	public static final int ai_label = R.id.ai_label;
	public static final int automatic_send_checkbox = R.id.automatic_send_checkbox;
	public static final int history_text = R.id.history_text;
	public static final int history_scan_time = R.id.history_scan_time;
	public static final int history_sent_time = R.id.history_sent_time;
	public static final int history_sent_icon = R.id.history_sent_icon;
	public static final int history_extra = R.id.history_extra;
}
