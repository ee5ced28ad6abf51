package com.milerio.android.bluescanner.webview;

import android.view.View;

/**
 * Web view button click listener for the click events
 */
public interface ButtonClickListener
{

    /**
     * Handle a click event
     *
     * @param webView
     */
    public void onClick(View webView);

}
