package com.milerio.android.activity;

/**
 * Supplies the HTML of one help page. HelpPageFragment numbers the paragraphs marked "(*)".
 */
public abstract class HelpPageSource
{
    /**
     * Used to style the numbered HTML paragraphs of a help page
     */
    public String css = "margin-bottom: 10px; margin-top: 10px; margin-left:10px;font-size:14px";

    public abstract String getContent();
    
    protected android.support.v4.app.Fragment fragment;

    /**
     * Set by HelpPageFragment when it creates its view.
     */
    public final void setFragment(android.support.v4.app.Fragment fragment)
    {
        this.fragment = fragment;
    }

}
