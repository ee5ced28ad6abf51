/*
 * Resource ids of the ai list item layout and the history list item layout.
 */
package com.milerio.android.bluescanner;

/**
 * List item layouts of the scanner, each the app's layout resource of the same name.
 */
public final class Layouts
{
	public static final int ai_list_item = R.layout.ai_list_item;
	public static final int history_list_item = R.layout.history_list_item;
}
