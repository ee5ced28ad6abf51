/*
 * CSS vertical-align keywords, written by name into the button's stylesheet.
 */
package com.milerio.android.bluescanner.webview;

public enum VerticalAlign
{
    baseline, top, middle, bottom
}
