/*
 * Web view client for help pages; it is constructed with the page source and the application.
 */
package com.milerio.android.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milerio.android.TApplication;

/**
 * The WebView client of a help page
 */
public final class PageWebViewClient extends WebViewClient
{
    private HelpPageSource pageSource;
    private TApplication app;

    public PageWebViewClient(HelpPageSource pageSource, TApplication app)
    {
        super();
        this.pageSource = pageSource;
        this.app = app;
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // The default implementation returns false, so the WebView loads each link itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
