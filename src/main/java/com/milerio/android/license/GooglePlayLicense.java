/*
 * Validates through a license checker built in the constructor and caches the result as an
 * expiration time six months past the value licenseChecker.c() returns. validate() answers from
 * that cache while it lies in the future, otherwise hands this object to the checker and waits for
 * one of the a(...) callbacks. Each callback sets expirationDate, reports to the listener saved by
 * validate() and clears it, and that saved listener is the only guard against overlapping checks.
 */
package com.milerio.android.license;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.r;
import com.milerio.commons.logger.Logger;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;

import java.util.Calendar;

public final class GooglePlayLicense implements com.android.vending.licensing.i, License {
    private static Logger log = AndroidLicense.log;

    private final static byte[] EMPTY_KEY = new byte[0];

    private r licenseChecker;
    private com.android.vending.licensing.e lvlChecker;
    private Context context;
    private String activationKey;
    private long expirationDate;
    private LicenseListener listener;

    /**
     * Creates a new <code>GooglePlayLicense</code> instance.
     * 
     * @param context
     *            The <i>Context</i> for validation.
     */
    private GooglePlayLicense(final Context context) {
        final String packageName = context.getPackageName();
        // The checker is bound to this package name and the device's ANDROID_ID.
        final String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        licenseChecker = new r(context, new AESObfuscator(EMPTY_KEY, packageName, deviceId));
        lvlChecker = null;
        activationKey = null;
        // The public constructor overwrites this with -1 through setActivationKey().
        expirationDate = -2;
        this.context = context;
    }

    /**
     * Creates a new <code>GooglePlayLicense</code> instance.
     * 
     * @param context
     *            The <i>Context</i> for validation.
     * @param activationKey
     *            The key handed to the LVL checker.
     */
    public GooglePlayLicense(final Context context, final String activationKey) {
        this(context);
        setActivationKey(activationKey);
    }

    private void setActivationKey(final String activationKey) {
        // Any previous checker gets a() before a new one is built for the key, so a key change
        // also restarts from expiration -1.
        if (lvlChecker != null) {
            lvlChecker.a();
            lvlChecker = null;
        }
        this.activationKey = activationKey;
        expirationDate = -1;
        lvlChecker = new com.android.vending.licensing.e(context, licenseChecker, activationKey, log);
    }

    @Override
    public int getType() {
        return 'O';
    }

    public void resetLicense() {
        log.info("reset license");
        expirationDate = -1;
        licenseChecker.a(0L);
    }

    @Override
    public boolean validate(final LicenseListener listener) {
        final long cachedExpiration = computeExpiration();
        // Negative cached values never pass the time test, e.g. -3 is always below the current
        // time, so they go to the checker; only when no checker exists is the negative value
        // reported as a cached license.
        if ((System.currentTimeMillis() <= cachedExpiration)
                || (lvlChecker == null)) {
            log.info("Using cached value: " + cachedExpiration);
            expirationDate = cachedExpiration;
            listener.report(this, "Cached license", null);
            return true;
        } else if (this.listener != null) {
            log.warn("LVL instance just running");
            return false;
        } else {
            log.info("Calling LVL core...");
            expirationDate = 0;
            this.listener = listener;
            lvlChecker.a(this);
            return true;
        }
    }

    @Override
    public void reset() {
        if (lvlChecker != null) {
            lvlChecker.a();
            lvlChecker = null;
        }
    }

    @Override
    public void a() {
        // An allowed response stores the computed expiration, which is still -3 when
        // licenseChecker.c() returns 0.
        expirationDate = computeExpiration();
        listener.report(this, "Allow by Android Market", null);
        listener = null;
    }

    @Override
    public void a(final Object reason) {
        // Despite its name, validDays holds an expiration time; a positive one wins over the
        // response, otherwise the result is -1 when licenseChecker.b() equals o.RETRY and -2 in
        // any other state.
        long validDays = computeExpiration();
        if (validDays > 0) {
            expirationDate = validDays;
        } else if (licenseChecker.b() == com.android.vending.licensing.o.RETRY) {
            expirationDate = -1;
        } else {
            expirationDate = -2;
        }
        listener.report(this,
                (reason == null) ? "Don't allow by Google Play" : reason.toString(), null);
        listener = null;
    }

    @Override
    public void a(final com.android.vending.licensing.j reason) {
        // A positive computed expiration wins again; otherwise NOT_MARKET_MANAGED maps to -3 and
        // any other or null reason to -1.
        long validDays = computeExpiration();
        if (validDays > 0) {
            expirationDate = validDays;
        } else if (reason == com.android.vending.licensing.j.NOT_MARKET_MANAGED) {
            expirationDate = -3;
        } else {
            expirationDate = -1;
        }
        listener.report(this, (reason == null) ? "No error code available" : reason.name(), null);
        listener = null;
    }

    private long computeExpiration() {
        long result = licenseChecker.c();
        // 0 becomes -3 and negative values pass through unchanged, e.g. -1 stays -1; a positive
        // time gains six calendar months.
        if (result == 0) {
            result = -3;
        }
        if (result > 0) {
            final Calendar now = Calendar.getInstance();
            now.setTimeInMillis(result);
            // Extend the last validity by six months
            now.add(Calendar.MONTH, 6);
            result = now.getTimeInMillis();
        }
        return result;
    }

    @Override
    public long getExpiration() {
        return expirationDate;
    }

    public boolean setExpirationDate(final long date) {
        // Dates later than licenseChecker.c() are refused, compared before the six-month
        // extension; an accepted date is also passed to licenseChecker.a(long).
        final long expiration = licenseChecker.c();
        if (date > expiration) {
            return false;
        }
        expirationDate = date;
        licenseChecker.a(expirationDate);
        return true;
    }

    @Override
    public String toString() {
        return "Google Play " + expirationDate;
    }

    @Override
    public void setValue(final Object value) {
        // Non-String values throw ClassCastException; a new key replaces the checker just as in
        // the constructor.
        final String licenseKey = (String) value;
        setActivationKey(licenseKey);
    }

    @Override
    public Object getValue() {
        return activationKey;
    }
}
