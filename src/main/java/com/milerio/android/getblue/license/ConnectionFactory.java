/*
 * Chooses the License object for the app. createLicense uses createConnection(false) when the
 * application has a logout requested, and the inherited license otherwise. createConnection
 * returns the inherited license when asked for the full version; otherwise a NoLicense when
 * isFullVersion() already holds, or a DeviceLicense built from the application and its service
 * configuration, falling back to another NoLicense if building it throws.
 */
package com.milerio.android.getblue.license;

import com.milerio.android.TApplication;
import com.milerio.android.getblue.device.DeviceLicense;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.license.License;
import com.milerio.license.NoLicense;

public final class ConnectionFactory extends LicenseInfo {
    public ConnectionFactory(final TApplication tApp) {
        super(tApp);
    }

    @Override
    protected final License createLicense() {
        final boolean logout = ((GetBlueDeviceApplication) getApp()).isLogoutRequested();

        return logout ? createConnection(false) : super.createLicense();
    }

    public final License createConnection(final boolean isFullVersion) {
        License license;
        if (isFullVersion) {
            license = super.createLicense();
        } else if (isFullVersion()) {
            license = new NoLicense(68);
        } else {
            try {
                final GetBlueDeviceApplication app = (GetBlueDeviceApplication) getApp();
                final DeviceLicense deviceLicense = new DeviceLicense(app, app.getServiceConfig());

                license = deviceLicense;
            } catch (final Throwable error) {
                log.error("Error while connecting with the service", error);
                license = new NoLicense(77);
            }
        }

        return license;
    }
}
