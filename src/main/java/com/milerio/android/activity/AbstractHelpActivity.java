package com.milerio.android.activity;

import android.view.View;
import android.widget.Button;

import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.activity.utils.HtmlViewClient;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;

/**
 * Base activity for HTML help pages with a back button; any other button
 * closes the activity.
 */
public abstract class AbstractHelpActivity extends AbstractHtmlView {

	Button backButton;

	@Override
	protected final HtmlViewClient createWebViewClient() {

		// Help pages route link handling through HelpActivityWebClient.
		return new HelpActivityWebClient(this);
	}

	public AbstractHelpActivity() {
		this(LayoutResources.HELP, IdResources.HELP_WEB_VIEW);
	}

	/**
	 * @deprecated Use the (int, int) constructor.
	 */
	@Deprecated
	public AbstractHelpActivity(String url) {
		this(url, LayoutResources.HELP, IdResources.HELP_WEB_VIEW);
	}

	/**
	 * @deprecated Use (int, int) constructor version
	 */
	@Deprecated
	protected AbstractHelpActivity(String url, int layoutId, int webViewId) {
		super(url, layoutId, webViewId, null, null);
	}

	protected AbstractHelpActivity(int layoutId, int webViewId) {
		super(layoutId, webViewId, null, null);
	}

	@Override
	protected final void onHtmlLoaded() {

		backButton = findButton(IdResources.HELP_BACK_BUTTON);

		// The close button is looked up but not stored, since onClick treats any non-back view as
		// close.
		findButton(IdResources.HELP_CLOSE_BUTTON);
	}

	// Called when a button is clicked as the type of View passed in.
	@Override
	public void onClick(View v) {

		// Back navigates within the WebView history. Every other click finishes the activity.
		if (v == backButton) {

			getWebView().goBack();
		}
		else {

			finish();
		}
	}

	/**
	 * Null until onHtmlLoaded has run.
	 */
	protected final Button getBackButton() {
		return backButton;
	}
}
