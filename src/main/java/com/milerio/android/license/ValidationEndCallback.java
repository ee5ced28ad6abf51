package com.milerio.android.license;

import com.milerio.license.License;
import com.milerio.license.LicenseListener;

/**
 * Receives the end of an asynchronous license validation.
 */
final class ValidationEndCallback implements LicenseListener {

	/**
	 * The LicenseInfo whose state is updated when a validation ends.
	 */
	final LicenseInfo owner;

	/**
	 * @param owner
	 */
	ValidationEndCallback(LicenseInfo owner) {
		this.owner = owner;
	}

	/**
	 * checkLicense runs first, so the error test below sees the new expiration. Detail is kept
	 * only on error and cleared otherwise. The license is reset last, unless it is the kept
	 * billing license.
	 */
	@Override
	public final void report(License lic, String detail, Throwable tr) {

		// Take over the license state
		this.owner.checkLicense(lic);

		// Log validation finished after asynchronous validation
		if (LicenseInfo.log.isDebugEnabled()) {
			LicenseInfo.log.debug("License validation: end validation %1$d -> %2$s", this.owner.expiration, detail);
		}

		// If the license has an error
		if (LicenseInfo.getStateFor(this.owner.expiration.longValue()) == LicenseState.ERROR) {

			// Message
			LicenseInfo.log.error("License validation error while setting data: %s", detail, tr);

			// Save the detail license string
			this.owner.detail = detail;
		} else {
			this.owner.detail = null;
		}

		// Notify the listener
		if (this.owner.listener != null) {
			this.owner.listener.report(lic, detail, tr);
		}

		// The kept billing license is not disconnected
		if (this.owner.license != lic) {

			// Disconnect
			lic.reset();
		}
	}
}
