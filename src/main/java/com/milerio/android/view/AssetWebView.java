/*
 * Shows bundled HTML in the user's language: loadAsset asks TApplication.getAssetUrl for the
 * language folder URL and appends the page name.
 */
package com.milerio.android.view;

import android.content.Context;
import android.webkit.WebView;

import com.milerio.android.TApplication;

/**
 * A WebView that shows an HTML page of the app assets in the user's language.
 */
public class AssetWebView extends WebView {

	public AssetWebView(Context context) {

		super(context);
	}

	/**
	 * Loads the page from "html-LANG/", or from "html-en/" when the language is not in the comma
	 * list supportedLanguages.
	 */
	public final void loadAsset(String page, String supportedLanguages) {

		// The page name is appended unchanged, so credits.html gives a URL ending in
		// html-en/credits.html.
		loadUrl(TApplication.getAssetUrl(supportedLanguages) + page);
	}
}
