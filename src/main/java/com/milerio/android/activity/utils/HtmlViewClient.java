/*
 * WebView client for AbstractHtmlView that keeps file URLs inside the WebView and hands every
 * other URL to the system as an ACTION_VIEW intent started from the owner activity.
 */
package com.milerio.android.activity.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HtmlViewClient extends WebViewClient {

    final AbstractHtmlView owner;

    protected HtmlViewClient(final AbstractHtmlView owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // False lets the WebView load the URL itself; true marks it as handled here.
        if (url.startsWith("file")) {
            /* internal page / link navigating */
            return false;
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.owner.startActivity(intent);
            return true;
        }
    }
}
