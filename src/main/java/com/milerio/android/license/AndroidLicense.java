/*
 * Puts the license actually in force behind one License facade: the constructor picks it,
 * setValue() can switch it or queue a one-shot status, and getExpiration(), getType(), getValue(),
 * toString() and validate() forward to the chosen object. Validation reports pass through
 * ForwardingListener so that listeners receive this wrapper as the source. The static logger here
 * is also used by AcquisitionMoasLicense, AcquisitionThread and GooglePlayLicense.
 */
package com.milerio.android.license;

import android.content.Context;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.license.FixLicense;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;
import com.milerio.license.NoLicense;
import com.milerio.license2.LicenseStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Android license: uses the MOAS activation license when an activation key is
 * available or not needed, the Google Play license otherwise. Demo packages
 * get a demo license.
 */
public final class AndroidLicense implements License {
    private static final int DEMO = 'D';
    public static final FixLicense sharedLock = new FixLicense();
    protected static Logger log = LoggerFactory.getLogger("AndroidLicense");
    private Context context;
    private License activeLicense;
    private AcquisitionMoasLicense moasLicense;
    private GooglePlayLicense playLicense;
    /**
     * One-shot message set by the REMOVE and EXPIRED commands; the next validate() reports it
     * instead of validating and then clears it.
     */
    private String statusMessage;

    public AndroidLicense(final Context context, final String licenseKey,
            final LicenseStore activationStore,  final String activationUrl,
            final FileLicense license) {
        this.context = context;

        activeLicense = null;
        moasLicense = null;
        playLicense = null;
        statusMessage = null;

        final String packageName = context.getPackageName();

        // A package name ending in ".demo" gets a NoLicense, and neither the Play nor the MOAS
        // license is created, so later commands find both null.
        if (packageName.endsWith(".demo")) {
            moasLicense = null;
            activeLicense = new NoLicense(DEMO);
            log.trace("LIC: AndroidLicense - DEMO!");
        } else {
            playLicense = new GooglePlayLicense(this.context, licenseKey);
            activeLicense = playLicense;

            moasLicense = new AcquisitionMoasLicense(context, activationUrl, license, activationStore);
            // checkActivationKeyNeeded() also synchronizes the license file; with no stored key
            // and no internal license file, the Play license stays active.
            if ((moasLicense.getActivationKey() == null) && (moasLicense.checkActivationKeyNeeded())) {
                log.trace("LIC: AndroidLicense - activation key null!");
            } else {
                activeLicense = moasLicense;
                log.trace("LIC: AndroidLicense - MOAS license!");
            }
        }

        log.info("Android license internal: %s", activeLicense.toString());
    }

    @Override
    public long getExpiration() {
        return activeLicense.getExpiration();
    }

    @Override
    public int getType() {
        return activeLicense.getType();
    }

    @Override
    public void reset() {
        if (activeLicense != null) {
            activeLicense.reset();
            activeLicense = null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Android license (");

        // " with" is appended only when a MOAS license exists; the trailing number is the active
        // license's expiration.
        sb.append(activeLicense).append((moasLicense == null)?"":" with").append(" MOAS: ").append(getExpiration()).append(")");
        return sb.toString();
    }

    @Override
    public boolean validate(final LicenseListener listener) {
        log.trace("LIC: AndroidLicense.validate - IN");
        if (statusMessage != null) {
            // Flag is on, something happened, report this and return;
            log.trace("LIC: AndroidLicense.validate - detail command set");
            listener.report(this, statusMessage, null);
            statusMessage = null;
            // Returns true without touching the active license, so real validation happens only on
            // the following call.
            return true;
        }

        log.info("Start validation of %s", activeLicense.toString());
        log.trace("LIC: AndroidLicense.validate - validating");
        return activeLicense.validate(new ForwardingListener(this, listener));
    }

    @Override
    public void setValue(final Object value) {
        final String licenseKey = (String) value;

        // In demo mode every value, the command words included, is ignored.
        if (activeLicense instanceof NoLicense) {
            // We don't care for the license in demo mode
            statusMessage = null;
            log.trace("LIC: AndroidLicense.set - DEMO");
        } else if ((licenseKey != null) && licenseKey.equalsIgnoreCase("REMOVE")) {
            statusMessage = "License is reset by user";

            if (playLicense != null) {
                playLicense.resetLicense();
            }
            if (moasLicense != null) {
                moasLicense.resetLicense();
            }
            log.trace("LIC: AndroidLicense.set - RESET LICENSE");
        } else if ((licenseKey != null) && licenseKey.equalsIgnoreCase("EXPIRED")) {
            statusMessage = "License is expired by user";
            // Move the expiration date into the year 2000
            final Calendar epoch = GregorianCalendar.getInstance();
            epoch.set(Calendar.YEAR, 2000);

            if (playLicense != null) {
                playLicense.setExpirationDate(epoch.getTimeInMillis());
            }
            if (moasLicense != null) {
                moasLicense.setExpirationDate(epoch.getTimeInMillis());
            }
            log.trace("LIC: AndroidLicense.set - LICENSE EXPIRED");
        } else {
            // No need of status message if further operations until validate()
            // are OK.
            statusMessage = null;

            // An empty string counts as no key, so "" and null both make the MOAS license drop its
            // key; the Play license is chosen again unless a key is given or none is needed.
            String actKey = (licenseKey == null || licenseKey.length() == 0) ? null : licenseKey;
            activeLicense = playLicense;
            if (moasLicense != null) {
                moasLicense.setActivationKey(actKey);
                if ((actKey == null) && (moasLicense.checkActivationKeyNeeded())) {
                    log.trace("LIC: AndroidLicense.set - activation key null!");
                } else {
                    activeLicense = moasLicense;
                    log.trace("LIC: AndroidLicense.set - MOAS license!");
                }
            } else {
                log.trace("LIC: AndroidLicense.set - MOAS is null!");
            }
            log.info("AndroidLicense set %s", activeLicense.toString());
        }

    }

    /**
     * Recognizes the status reported after a REMOVE command by exact text comparison with the
     * message set in setValue().
     */
    public static boolean isResetMessage(final String message) {
        return ((message != null) && (message.equals("License is reset by user")));
    }

    @Override
    public Object getValue() {
        return (String) activeLicense.getValue();
    }

}
