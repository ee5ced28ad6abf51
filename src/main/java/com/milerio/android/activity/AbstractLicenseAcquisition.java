/*
 * Base activity for license validation that switches between a form view and a progress view.
 * validateLicense hands the text to the application's LicenseInfo, registering the static callback
 * registry as its listener. Results come back through onValidation and are shown in dialog 1, and
 * the progress view is hidden at that point. setViews must be called before anything that toggles
 * progress. Progress time and dialog state survive recreation through the saved instance bundle.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseValidationHandler;
import com.milerio.android.license.LicenseValidationListener;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.license.LicenseListener;

public abstract class AbstractLicenseAcquisition extends Activity implements LicenseValidationListener {

	protected static Logger logger = LoggerFactory.getLogger("LicenseAcquisition");

	/**
	 * Being static, the registry outlives each activity instance. onResume sets this activity as
	 * its listener and onPause clears it, so only a resumed instance is passed to it.
	 */
	protected final static LicenseValidationHandler callbackRegistry = new LicenseValidationHandler();

	private String dialogMessage;

	String lastError;

	private boolean dialogSuccess;

	private long progressStartTime;

	private View formView, progressView;

	protected final void setViews(Bundle savedInstanceState, View formView, View progressView) {

		this.formView = formView;
		this.progressView = progressView;

		// The intent carries "progressStarted" as a boolean. On a fresh start with it set to true,
		// validation runs with null license text. Otherwise any saved state is restored, and a
		// null bundle restores nothing.
		final boolean progress_Started = getIntent().getBooleanExtra("progressStarted", false);
		if ((savedInstanceState == null) && progress_Started) {

			String licenseText = null;
			validateLicense(licenseText);
		}
		else {

			restoreState(savedInstanceState);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog result;
		final TApplication application = (TApplication) super.getApplication();
		switch (id) {

			// validation result dialog
			case 1 :
				// Icon and message come from dialogSuccess and dialogMessage, which showError sets
				// before calling showDialog(1).
				result = new AlertDialog.Builder(this).setTitle(application.getAppName())
					.setIcon(dialogSuccess ? android.R.drawable.ic_dialog_info
						: android.R.drawable.ic_dialog_alert)
					.setCancelable(true)
					.setMessage(dialogMessage)
					.setPositiveButton(android.R.string.ok, new LicenseResultClickListener(this))
					.create();
				break;

			default :
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	protected final boolean validateLicense(String licenseText) {

		setProgressVisible(true);
		boolean success = false;
		try {

			logger.debug("validating license...");

			// Returns true when the license data was accepted. In that case the progress view
			// stays visible until onValidation reports the result.
			success = validateWith(((TApplication) super.getApplication()).getLicenseManager(),
				licenseText, callbackRegistry);

			if (!success) {
				// A false result, and below any thrown error, both report code 79 with status 1,
				// which counts as a failure in showError.
				showError(79, 1, "Service not available", null);
			}
		}
		catch (final Throwable e) {

			showError(79,
				1,
				"Internal error",
				e);
		}
		return success;
	}

	protected boolean validateWith(LicenseInfo licenseManager, String licenseText,
		LicenseListener listener) {
		// The listener is set before the data so that a result reported during setLicenseData
		// already reaches it.
		licenseManager.setListener(listener);
		return licenseManager.setLicenseData(licenseText);
	}

	private void showError(int code, int status, String message, Throwable t) {

		// Only status 0 counts as success; it selects the info icon, and any other status selects
		// the alert icon and is logged.
		dialogSuccess = status == 0;
		dialogMessage = buildErrorMessage(code, status, message, t);

		if (dialogSuccess) {

			lastError = message;
		}

		// Progress is hidden before the dialog appears, which puts the form view back.
		setProgressVisible(false);
		showDialog(1);

		if (!dialogSuccess) {

			logger.error("License validation failed: " + message, t);
		}
	}

	protected abstract String buildErrorMessage(int code, int status, String message, Throwable t);

	protected final void setProgressVisible(boolean visible) {

		// A start time of 0 means no progress is shown. A time is recorded only on the first show,
		// so repeated calls keep the original start.
		if (!visible) {

			progressStartTime = 0;
		}
		else if (progressStartTime <= 0) {

			progressStartTime = System.currentTimeMillis();
		}

		formView.setVisibility(visible ? View.GONE : View.VISIBLE);
		progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final boolean isProgressStarted() {
		return progressStartTime > 0;
	}

	@Override
	protected void onResume() {

		super.onResume();
		callbackRegistry.setListener(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		callbackRegistry.setListener(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// Stored as a long under the same key the intent uses as a boolean; restoreState reads it
		// as a long.
		savedInstanceState.putLong("progressStarted", progressStartTime);
		savedInstanceState.putString("dlgMsg", dialogMessage);
		savedInstanceState.putBoolean("dlgSuccess", dialogSuccess);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	private boolean restoreState(Bundle savedInstanceState) {

		boolean result = false;
		if (savedInstanceState != null) {

			progressStartTime = savedInstanceState.getLong("progressStarted");
			dialogMessage = savedInstanceState.getString("dlgMsg");
			dialogSuccess = savedInstanceState.getBoolean("dlgSuccess", false);

			// Progress is shown again only if a positive start time was saved. The method still
			// returns true for any non-null bundle.
			result = progressStartTime > 0;
			setProgressVisible(result);

			result = true;
		}

		return result;
	}

	@Override
	public final void onValidation(int dummy, int status, String message, Throwable t) {

		// Forwards the validation result to the same dialog path that local errors use.
		showError(dummy, status, message, t);
	}
}
