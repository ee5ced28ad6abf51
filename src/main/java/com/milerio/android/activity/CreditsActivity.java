package com.milerio.android.activity;

import android.view.View;

/**
 * Activity for displaying the credits, without the credits button.
 * <p><br>
 */
public class CreditsActivity extends AboutActivity
{
    /**
     * Constructor.
     */
	public CreditsActivity()
	{
		super("credits.html");
	}

	/*
	 * (non-Javadoc)
	 * @see com.milerio.android.activity.AboutActivity#onContentLoaded()
	 */
	@Override
	protected final void onContentLoaded()
	{
		// Hidden because this screen already shows the credits.
		getCreditsButton().setVisibility(View.GONE);
	}

}
