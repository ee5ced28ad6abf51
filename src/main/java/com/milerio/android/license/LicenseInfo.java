package com.milerio.android.license;

import com.milerio.android.TApplication;
import com.milerio.android.util.ResString;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;
import com.milerio.license.NoLicense;
import com.milerio.license2.MoasLicense;

/**
 * Holds the application's license state: type, expiration and the billing license kept between
 * validations. Expiration below 0 is an error, 0 is distributed (not yet validated), and any other
 * value is a time in milliseconds. The license is active until that time and expired after it.
 */
public class LicenseInfo {

	protected static Logger log = LoggerFactory.getLogger("Contoso LicenseInfo");

	private TApplication app;

	/**
	 * Stores the license file name. Defined in a string resource.
	 */
	private String licenseFile;

	/**
	 * License expiration; negative values are errors, 0 means not yet validated.
	 */
	Long expiration;

	/**
	 * The detail license string.
	 */
	String detail;

	/**
	 * Listener notified when a validation ends.
	 */
	LicenseListener listener;

	/**
	 * The billing license kept between validations.
	 */
	BillingLicense license;

	/**
	 * Timestamp of last license validation attempt
	 */
	private long lastCheckTime;

	/**
	 * Stores type of the current license, -1 until a license is set.
	 */
	private int licenseType;

	/**
	 * @param app
	 */
	public LicenseInfo(TApplication app) {

		// Initialization
		this.app = app;

		// Set file name from the application resource
		this.licenseFile = this.app.getString(ResString.licenseFile);
		log.trace("LIC: LicenseInfo: m_sLicenseFile set to '%s'", this.licenseFile);

		this.expiration = null;
		this.detail = null;
		this.listener = null;
		this.license = null;
		this.lastCheckTime = 0;
		this.licenseType = -1;
	}

	// ---------------------------------------------------------------------
	//
	// Public
	//
	// ---------------------------------------------------------------------

	/**
	 * Returns the license detail.
	 * 
	 * @return the detail or an empty string
	 */
	public final String getDetail() {
		return this.detail == null ? "" : this.detail;
	}

	/**
	 * @return the expiration
	 */
	public final long getExpiration() {

		// Null means no validation has run yet. validate() always stores a non-null value, so the
		// unboxing at the return gets a value.
		if (this.expiration == null) {

			// Validate the license
			this.validate();

		} else if (this.expiration > 5000 && this.expiration < System.currentTimeMillis()) {

			long currentTimeMillis = System.currentTimeMillis();
			// Re-validation of an expired license happens at most once per hour: 1000 * 60 * 60 =
			// 3,600,000 ms. lastCheckTime starts at 0, so the first read after expiry always
			// validates.
			boolean isTimePassed = currentTimeMillis - this.lastCheckTime > 1000 * 60 * 60;
			if (isTimePassed) {
				this.lastCheckTime = currentTimeMillis;

				log.warn("Starting license acquisition procedure...");
				
				// Validate the license
				this.validate();
			}

		}

		// While an asynchronous validation runs, this returns the interim 0 set by applyLicense.
		return this.expiration.longValue();
	}

	// ---------------------------------------------------------------------
	//
	// Protected
	//
	// ---------------------------------------------------------------------

	/**
	 * Creates License object for this application
	 */
	protected License createLicense() {

		License lic;

		// Demo builds get a NoLicense instead of the file and billing based license.
		if (this.app.isDemo()) {
			lic = new NoLicense(68);
			
		} else {
			MoasLicense localLic = new MoasLicense(this.app, log);
			
			log.trace("LIC: TApplication.createDefaultLicense: Create new Android License");
			lic = new AndroidLicense(this.app, this.app.getString(ResString.licenseProductId), localLic,
					this.app.getString(ResString.licensePublicKey),
					FileLicense.create(this.app, this.app, this.licenseFile));
		}

		return lic;
	}

	/**
	 * Takes over type and expiration of the given license, unless it is an
	 * erroneous license of type 66 while the current one is usable.
	 * 
	 * @param lic
	 * @return <code>true</code> if the license was taken over
	 */
	protected final boolean checkLicense(License lic) {

		// Save this type
		boolean acquired = false;

		// Check
		if (getStateFor(lic.getExpiration()) == LicenseState.ERROR && isUsable(expiration)
				&& lic.getType() == 66) {
			log.info("Ignoring the upgrade in-app billing wrong license");
			
		} else {
			// Any other result replaces the current type and expiration, including an error when
			// nothing usable was held.
			acquired = true;
			this.licenseType = lic.getType();
			this.expiration = Long.valueOf(lic.getExpiration());
			log.info("License expiration: %d", expiration.longValue());
		}

		return acquired;
	}

	/**
	 * @return the application
	 */
	protected TApplication getApp() {
		return this.app;
	}

	// ---------------------------------------------------------------------
	//
	// Public Classes/Methods
	//
	// ---------------------------------------------------------------------

	/**
	 * Returns <code>false</code> for license type 66, otherwise the flag of
	 * the application.
	 */
	public final boolean isFullVersion() {
		return this.licenseType == 66 ? false : this.app.isDemo();
	}

	/**
	 * @return the licenseType
	 */
	public final int getLicenseType() {
		return this.licenseType;
	}

	/**
	 * @param licenseExpiration
	 */
	public static boolean isActiveAt(long licenseExpiration) {
		return getStateFor(licenseExpiration) == LicenseState.ACTIVE;
	}

	/**
	 * @param licenseExpiration
	 * @return the state for the given expiration
	 */
	public static int getStateFor(long licenseExpiration) {

		int state;

		// Checks run in this order, so -1, -2 and -3 are all errors. A time equal to now still
		// counts as active.
		if (licenseExpiration < 0) {
			state = LicenseState.ERROR;
		} else if (licenseExpiration == 0) {
			state = LicenseState.DISTRIBUTED;
		} else if (licenseExpiration >= System.currentTimeMillis()) {
			state = LicenseState.ACTIVE;
		} else {
			state = LicenseState.EXPIRED;
		}

		return state;
	}

	public static boolean isUsable(long licenseExpiration) {
		int state = getStateFor(licenseExpiration);
		// Expired licenses still count as usable. Only errors and the not-yet-validated 0 do not.
		return state != LicenseState.ERROR && state != LicenseState.DISTRIBUTED;
	}

	/**
	 * @return the state of the license
	 */
	public final int getState() {
		return getStateFor(getExpiration());
	}

	/**
	 * @param listener the listener to set
	 */
	public final void setListener(LicenseListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the billing license or <code>null</code> if none or disconnected
	 */
	public final BillingLicense getLicense() {

		// A disconnected billing license is dropped here, so callers get null instead of a dead
		// instance.
		if (this.license != null && this.license.isDisconnected()) {
			this.license = null;
		}

		return this.license;
	}

	/**
	 * Wrapper method which loads the license data from a given String.
	 * 
	 * @param licenseData The license data
	 * @return Returns <code>true</code> when license is being validated
	 */
	public final boolean setLicenseData(String licenseData) {

		// Gets the license
		License lic = createLicense();

		// Load the license data
		if (licenseData != null) {
			try {
				this.expiration = Long.valueOf(-1);
				lic.setValue(licenseData);
			} catch (Exception ex) {
				this.expiration = Long.valueOf(-3);
				log.error(
						"License validation error while setting data",
						ex);

				// Sends a message to the handler
				if (this.listener != null) {
					// The listener hears the failure before applyLicense reads the license state.
					this.listener.report(lic, "Error while setting data", ex);
				}
			}
		}

		// Apply to the state attributes
		return applyLicense(lic);
	}

	/**
	 * Validates the license and sets the internal status
	 * 
	 * @return Returns true when the license is being validated
	 *         ({@link #applyLicense(License)}).
	 * @see #applyLicense(License)
	 */
	public final boolean validate() {
		return applyLicense(createLicense());
	}

	/**
	 * Validates the specified license and sets the internal status
	 * 
	 * @param lic The license
	 * @return Returns true when the license is being validated
	 *         ({@link License#validate(LicenseListener) asynchronously})
	 */
	private boolean applyLicense(License lic) {

		// Returns true only if an asynchronous validation started. Otherwise the license is reset
		// at the end, unless it is the billing license kept in this.license, which stays
		// connected.
		boolean pendingState = false;

		// Keep the Licence object (even if not yet ready)
		if (lic instanceof BillingLicense) {
			// Kept even while validation is still pending, so getLicense can hand it out.
			this.license = (BillingLicense) lic;
		}

		// Set licence type
		this.licenseType = lic.getType();

		// Set license expiration date
		this.expiration = Long.valueOf(lic.getExpiration());

		// If returned status is unknown
		if (this.expiration.longValue() == -1) {
			// -1 from the license means unknown. Expiration is set to 0 while the asynchronous
			// validation runs, and ValidationEndCallback replaces it via checkLicense. If
			// validation does not start, it becomes -1, an error.
			this.expiration = Long.valueOf(0);

			// Validate the license
			pendingState = lic.validate(new ValidationEndCallback(this));

			// Check validation status
			if (!pendingState) {
				log.warn("License validation for " + lic + " not started!");

				// Set license as an error
				this.expiration = Long.valueOf(-1);
			} else if (log.isDebugEnabled()) {
				log.debug("License validation started");
			}
		}

		// The kept billing license is not disconnected
		if (!pendingState && this.license != lic) {

			// Disconnect
			lic.reset();
		}

		// Return the internal status
		return pendingState;
	}
}
