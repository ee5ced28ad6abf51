/*
 * CSS font-weight keywords, written by name into the button's stylesheet.
 */
package com.milerio.android.bluescanner.webview;

public enum FontWeight
{
    normal, bold, bolder, lighter
}
