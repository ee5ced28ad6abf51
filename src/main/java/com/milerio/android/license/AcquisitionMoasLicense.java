/*
 * Manages a license that comes either from a license file or from a server activation keyed by an
 * activation key, keeping the activation key, license key, licensee and a timestamp in the shared
 * preferences named after AndroidLicense. The constructor restores that state, and validate() then
 * either reports a missing key, delegates to the LicenseStore through ExpiryTrackingListener, or
 * starts an AcquisitionThread that loads or activates a key, stores it and calls validate() again.
 * AcquisitionThread and ExpiryTrackingListener read and write the package-private fields directly,
 * so expirationDate is shared state written from several places.
 */
package com.milerio.android.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.milerio.commons.logger.Logger;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;
import com.milerio.license2.LicenseStore;

import java.io.IOException;

public final class AcquisitionMoasLicense implements License {
    static Logger log = AndroidLicense.log;
    Context context;
    int licenseCode;
    SharedPreferences prefs;
    FileLicense licenseFile;
    LicenseStore licenseTarget;
    String serverUrl;
    String activationKey;
    String version;
    /**
     * Holds -1 after construction, key changes and resets, 0 while a check is under way, and -2
     * when validate() finds a needed key missing or cannot start the thread; other values come
     * from the store or setExpirationDate().
     */
    long expirationDate;
    private AcquisitionThread acquisitionTask;

    public AcquisitionMoasLicense(final Context context, final String serverUrl,
            FileLicense licenseFile, LicenseStore licenseTarget) {
        String version;

        this.licenseTarget = licenseTarget;
        String prefname = "com.milerio.license.android.AndroidLicense";
        prefs = context.getSharedPreferences(prefname, 0);

        // Server URL
        this.serverUrl = serverUrl;
        log.trace("LIC: AcquisitionMoasLicense: server URL='%s'", serverUrl);

        // Check license file
        this.licenseFile = licenseFile;
        if (this.licenseFile == null) {
            this.licenseFile = FileLicense.createEmpty();
        }
        log.trace("LIC: AcquisitionMoasLicense: license file name='%s'",
                this.licenseFile.getFileName());
        // Holds 'F' when the license file exists at construction and 'M' otherwise;
        // AcquisitionThread later overwrites it with the same letters depending on whether a key
        // really loaded from the file.
        licenseCode = (this.licenseFile.fileExists()) ? 'F' : 'M';

        this.acquisitionTask = new AcquisitionThread(this);

        // Version
        version = null;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Yields "versionName,versionCode", for example "1.2,12"; any failure leaves "?", and
            // the value ends up in the application info sent on activation.
            version = info.versionName + "," + info.versionCode;
        } catch (final Throwable e) {
            version = "?";
        }
        this.version = version;
        log.trace("LIC: AcquisitionMoasLicense: version='%s'", version);

        // Store the context
        this.context = context;

        // Get activation key from preferences
        activationKey = prefs.getString("activationKey", null);
        log.trace("LIC: AcquisitionMoasLicense: activation key='%s'",
                activationKey == null ? null : "***");

        // Get licensee from preferences
        final String licensee = prefs.getString("licensee", null);
        licenseTarget.setKey(licensee);
        log.trace("LIC: AcquisitionMoasLicense: licensee='%s'", licensee);

        // Get MOAS license key from preferences
        final String key = prefs.getString("licenseKey", null);
        licenseTarget.setUser(key);
        // Starts at -1 whatever the preferences hold, so getExpiration() returns -1 until
        // validate() or setExpirationDate() changes it.
        expirationDate = -1;
        log.trace(
                "LIC: AcquisitionMoasLicense: license key(preferences)='%s'",
                key == null ? null : "***");
    }

    @Override
    public boolean validate(final LicenseListener listener) {
        log.trace("LIC: AcquisitionMoasLicense.validate - IN");
        boolean started = true;
        // checkActivationKeyNeeded() runs only when no key is set and also synchronizes the
        // license file as a side effect; with an internal license file present, a missing key is
        // accepted.
        if ((activationKey == null) && (checkActivationKeyNeeded())) {
            licenseTarget.setUser(null);
            expirationDate = -2;
            listener.report(this, "No activation key", null);
            log.trace("LIC: AcquisitionMoasLicense.validate - NO activation key!");
        } else if ((licenseTarget.getUser() != null)
                && (licenseFile.needsSynchronization() == false)) {
            // A license key is present and the license file is in sync:
            // validate it directly, otherwise run the acquisition thread
            log.trace("LIC: AcquisitionMoasLicense.validate - validating!");
            expirationDate = 0;
            started = licenseTarget.validate(new ExpiryTrackingListener(this, listener));
        } else {
            expirationDate = 0;
            // An AsyncTask can be executed only once
            if (acquisitionTask.getStatus() == AsyncTask.Status.FINISHED) {
                acquisitionTask = new AcquisitionThread(this);
            }
            // start() refuses while the task is running or still holds a listener from an earlier
            // call; validate() then returns false with the expiration at -2.
            if (acquisitionTask.start(listener)) {
                log.info("Started the MOAS acquisition thread");
                log.trace("LIC: AcquisitionMoasLicense.validate - start thread!");
            } else {
                if (expirationDate == 0) {
                    expirationDate = -2;
                }
                started = false;
                log.warn("Acquisition thread running: stop you!");
                log.trace("LIC: AcquisitionMoasLicense.validate - stop thread!");
            }
        }
        return started;
    }

    /**
     * An unchanged key (both null, or equal strings) is kept only while the store reports a
     * positive expiration. Any other case stores the new key, sets the expiration to -1 and clears
     * the store's user, so the next validate() goes through the acquisition thread, which is also
     * what persists the key. For example, re-entering the same key while the store's expiration is
     * 0 still resets the state.
     */
    public void setActivationKey(final String activationKey) {
        log.trace("LIC: AcquisitionMoasLicense.set - IN!");
        boolean rc = true;
        final boolean nullValues = (this.activationKey == null)
                && (activationKey == null);
        if (nullValues
                || ((this.activationKey != null) && (activationKey != null) && this.activationKey
                        .equals(activationKey))) {
            rc = (licenseTarget.getExpiration() > 0);
        } else
            rc = false;

        if (rc) {
            log.info("Activation key not changed");
            log.trace("LIC: AcquisitionMoasLicense.set - no change!");
        } else {
            this.activationKey = activationKey;
            log.trace("LIC: AcquisitionMoasLicense.set: Activation key= '%s'",
                    activationKey == null ? null : "***");

            expirationDate = -1;
            licenseTarget.setUser(null);
            log.trace("LIC: AcquisitionMoasLicense.set - reset license key");
        }
    }

    /**
     * Clears the key and store user in memory, deletes the internal license file and removes the
     * stored activation key, license key and timestamp; the result is that of the preferences
     * commit.
     */
    public boolean resetLicense() {
        log.info("reset license");

        log.trace("LIC: AcquisitionMoasLicense.reset - reset license key");

        expirationDate = -1;
        activationKey = null;

        licenseTarget.setUser(null);

        licenseFile.deleteInternalFile();

        final boolean rc;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("activationKey");
        editor.remove("licenseKey");
        editor.remove("timestamp");
        rc = editor.commit();
        return rc;
    }

    /**
     * Accepts only dates not later than the current expiration, so it can shorten validity but not
     * extend it: with an expiration of 1000, a date of 500 is stored and 1500 is refused, and
     * while it is -1 any positive date is refused.
     */
    public boolean setExpirationDate(final long date) {
        if (date > expirationDate) {
            log.trace("LIC: AcquisitionMoasLicense.setExpirationDate - invalid license date");
            return false;
        } else {
            expirationDate = date;
            log.trace("LIC: AcquisitionMoasLicense.setExpirationDate - valid license date");
            return true;
        }
    }

    @Override
    public int getType() {
        return licenseCode;
    }

    /**
     * Returns true when no internal license file exists after synchronizing; an IOException from
     * the synchronization is only logged, and the check runs on whatever file state remains.
     */
    public boolean checkActivationKeyNeeded() {
        log.trace("LIC: AcquisitionMoasLicense.checkActivationKeyNeeded - IN");
        try {
            licenseFile.synchronizeLicenseFile();
        } catch (final IOException e1) {
            log.warn("Error synchronizing the license file.");
        }
        // An activation key is only needed without an internal license file
        final boolean hasInternalFile = licenseFile.hasInternalFile();
        if (hasInternalFile) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public long getExpiration() {
        return expirationDate;
    }

    public String getActivationKey() {
        return activationKey;
    }

    @Override
    public void reset() {
        // NOP
    }

    @Override
    public String toString() {
        // The number in parentheses is 2 when the store holds a user plus 1 when an activation key
        // is set, so 3 means both are present.
        return "Acquisition MOAS license ("
                + ((licenseTarget.getUser() != null ? 2 : 0) + (activationKey == null ? 0
                        : 1)) + "): " + expirationDate;
    }

    @Override
    public void setValue(final Object value) {
        final String licenseKey = (String) value;
        setActivationKey(licenseKey);
    }

    @Override
    public Object getValue() {
        return activationKey;
    }
}
