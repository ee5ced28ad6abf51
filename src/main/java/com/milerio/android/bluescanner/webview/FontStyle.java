/*
 * CSS font-style keywords; the builder writes each constant's name into the stylesheet.
 */
package com.milerio.android.bluescanner.webview;

public enum FontStyle
{
    normal, italic, oblique
}
