/*
 * Abstract application base that each edition extends by supplying its name, info text, public
 * key, service intent and preference registration. A constructor flag chooses the license manager:
 * a ConnectionFactory, or the superclass default. The final setupPreferenceFilters hook only
 * forwards the store to the edition's registerPreferences. Errors reported here reach logError
 * without a throwable.
 */
package com.milerio.android.getblue.device;

import android.content.Intent;

import com.milerio.android.TApplication;
import com.milerio.android.getblue.license.ConnectionFactory;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.preference.SettingsFileStore;

/**
 * Application base of the editions that use the GetBlue data-reader service. It names the service
 * to bind and hands the preference filter setup to the edition.
 */
public abstract class GetBlueDeviceApplication extends TApplication {

    /**
     * With true the license manager is a {@link ConnectionFactory}, otherwise a plain
     * {@link LicenseInfo}.
     */
    private final boolean serviceLicense;

    public GetBlueDeviceApplication(final boolean serviceLicense) {
        this.serviceLicense = serviceLicense;
    }

    @Override
    protected LicenseInfo createLicenseManager() {
        // With false, the superclass's own license manager is used unchanged.
        return serviceLicense ? new ConnectionFactory(this) : super.createLicenseManager();
    }

    /**
     * The intent that binds the GetBlue service of this edition.
     */
    public Intent getServiceConfig() {
        // Only an alias of getServiceIntent, which each edition implements.
        return getServiceIntent();
    }

    /**
     * True when the license is to be taken from the service ({@link DeviceLicense}) instead of the
     * application's own license. No edition requests it.
     */
    public boolean isLogoutRequested() {
        return false;
    }

    /**
     * The license key of the edition, or null if it has none.
     */
    public String getLicenseKey() {
        return null;
    }

    public abstract String getEditionName();

    public abstract String getEditionInfo();

    public abstract String getPublicKey();

    public abstract Intent getServiceIntent();

    @Override
    protected final void setupPreferenceFilters(final SettingsFileStore fileStore) {
        // Declared final, so an edition cannot replace this forwarding and adds its filters only
        // through registerPreferences.
        registerPreferences(fileStore);
    }

    /**
     * Registers the preference filters of the edition before the store is applied.
     */
    protected abstract void registerPreferences(SettingsFileStore fileStore);

    protected final void reportError(final String message) {
        // The null argument means no throwable is attached to the logged message.
        logError(message, null);
    }
}
