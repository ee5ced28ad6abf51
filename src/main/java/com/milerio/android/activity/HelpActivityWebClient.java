package com.milerio.android.activity;

import android.webkit.WebView;

import com.milerio.android.activity.utils.HtmlViewClient;

/**
 * Updates the title and the back button of the help activity when a page has finished loading.
 */
final class HelpActivityWebClient extends HtmlViewClient
{
    final AbstractHelpActivity activity;

    HelpActivityWebClient(AbstractHelpActivity activity)
    {
        super(activity);
        this.activity = activity;
    }
    /**
     * Runs after every page load, including back navigation, so the title and back button always
     * match the shown page.
     */
    @Override
    public final void onPageFinished(WebView view, String url)
    {
        this.activity.setTitle(view.getTitle());
        this.activity.backButton.setEnabled(view.canGoBack());
    }
}
