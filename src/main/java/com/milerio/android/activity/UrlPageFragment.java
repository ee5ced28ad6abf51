/*
 * Shows a web page inside the welcome pager. The URL travels in the fragment arguments, and each
 * created view is a new WebView that loads it.
 */
package com.milerio.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milerio.android.TApplication;

/**
 * A page fragment whose view is an embedded WebView set to load the given URL
 */
public final class UrlPageFragment extends android.support.v4.app.Fragment
{
    /**
     * Keeping the URL in the arguments lets the framework restore it when it re-creates the
     * fragment. Creating instances here also ensures getArguments is not null in onCreateView.
     */
    public static UrlPageFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString("url", url);

        UrlPageFragment instance = new UrlPageFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String url = super.getArguments().getString("url");
        WebView view = new WebView(super.getActivity());
        view.loadUrl(url);
        TApplication.logInfo("Create page " + url);
        return view;
    }
}
