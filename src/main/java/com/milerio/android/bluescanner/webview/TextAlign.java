/*
 * CSS text-align keywords, written by name into the button's stylesheet.
 */
package com.milerio.android.bluescanner.webview;

public enum TextAlign
{
    left, right, center, justify
}
