package com.milerio.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.milerio.android.TApplication;
import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutIds;
import com.milerio.android.util.LayoutResources;
import com.milerio.android.util.ResString;

public class AboutActivity extends AbstractHtmlView {

	private Button closeButton, creditsButton;

	public AboutActivity() {
		this("about.html");

	}

	protected AboutActivity(String url) {
		super(LayoutResources.ABOUT, IdResources.ABOUT_WEB_VIEW, url, null);
	}

	@Override
	protected final void onHtmlLoaded() {

		// onClick compares the clicked view by identity with these fields, so they must be
		// assigned here, after the HTML has loaded.
		closeButton = findButton(IdResources.ABOUT_CLOSE_BUTTON);

		creditsButton = findButton(IdResources.ABOUT_CREDITS_BUTTON);
		final boolean showCredits = getResources().getBoolean(LayoutIds.SHOW_CREDITS);
		if (!showCredits) {
			creditsButton.setVisibility(View.GONE);
		}
	}

	// Called when a button is clicked as the type of View passed in.
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		}
		else if (v == creditsButton) {
			final Intent i = new Intent(this, CreditsActivity.class);
			super.startActivity(i);
		}
	}

	@Override
	protected final String processHtml(String html) {

		final TApplication application = (TApplication) getApplication();
		if (html == null) {

			// A null page is shown as a fixed placeholder text and no substitution is done.
			html = "-- No Page Found --";
		}
		else {

			// The version text comes from getFullVersion. For example, version "2.1" with code 15
			// puts "2.1.15" into the ABOUT_VERSION string.
			html = html.replace("%%VERSION_TEXT%%",
				getString(ResString.ABOUT_VERSION, application.getFullVersion()));
			html = html.replace("%%COPYRIGHT_TEXT%%", getString(ResString.ABOUT_COPYRIGHT));
		}

		return html;
	}

	protected final Button getCreditsButton() {
		return this.creditsButton;
	}
}
