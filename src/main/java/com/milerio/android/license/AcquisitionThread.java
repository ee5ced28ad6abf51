/*
 * Runs the license acquisition for an AcquisitionMoasLicense off the UI thread: it loads a key
 * from the license file, otherwise activates the stored activation key against the server,
 * persists the result in the owner's preferences and calls the owner's validate() again. Results
 * and failures reach the listener handed to start() on the background thread, while the returned
 * expiration decides on a toast in onPostExecute on the UI thread. The listener field doubles as a
 * busy flag and is cleared only when acquisition ends.
 */
package com.milerio.android.license;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.util.ResString;
import com.milerio.license.LicenseListener;
import com.milerio.license2.ActivationException;

final class AcquisitionThread extends AsyncTask<Void, Void, Long> {
    final AcquisitionMoasLicense owner;
    private LicenseListener listener;

    AcquisitionThread(AcquisitionMoasLicense owner) {
        super();
        this.owner = owner;
    }
    /**
     * AsyncTask.execute() throws if this instance already ran, which is why the owner replaces a
     * finished task before calling start().
     */
    public boolean start(final LicenseListener listener) {
        final boolean started = (this.getStatus() != Status.RUNNING) && (this.listener == null);
        if (started) {
            this.listener = listener;
            execute();
        }
        return started;
    }

    @Override
    protected Long doInBackground(final Void... params) {
        return acquireLicense();
    }

    @Override
    protected void onPostExecute(final Long result) {
        if (LicenseInfo.isActiveAt(result)) {
            Toast.makeText(owner.context, ResString.licenseActivated, Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(result);
    }

    private Long acquireLicense() {
        try {
            AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file='%s'",
                    owner.licenseFile.getFileName());
            String licenseKey = null;
            String licensee = null;
            // A key from the file takes priority over activation; the file is synchronized first
            // so that loadFile reads the synchronized file.
            if (owner.licenseFile.fileExists()) {
                AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file found.");
                owner.licenseFile.synchronizeLicenseFile();

                final String path = owner.licenseFile.getInternalPath();
                if (AcquisitionMoasLicense.log.isDebugEnabled()) {
                    AcquisitionMoasLicense.log
                            .trace("Trying to load MOAS license file '%1$s' with this data: '%2$s'", path,
                                    owner.licenseTarget.toString());
                }
                licenseKey = owner.licenseTarget.loadFile(owner.licenseFile);
                licensee = owner.licenseTarget.getKey();
            }
            if (licenseKey != null) {
                AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from file");
                owner.licenseCode = 'F';
            } else {
                AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license file not loaded");
                owner.licenseCode = 'M';
            }
            // These identification strings go to the server, e.g. owner version "1.2,12" gives
            // "appl{1.2,12,0,2}", and the device string has the form "dev{release,model}".
            final String device = "dev{" + Build.VERSION.RELEASE + "," + Build.MODEL + "}";
            final String applicationInfo = "appl{" + owner.version + ",0,2}";

            // The server is contacted only when an activation key exists, no key came from the
            // file and a server URL is configured; otherwise licenseKey may stay null and is
            // stored as null.
            if ((owner.activationKey != null) && (licenseKey == null) && (owner.serverUrl != null)) {
                if (AcquisitionMoasLicense.log.isDebugEnabled()) {
                    AcquisitionMoasLicense.log.trace("Retrieving MOAS license from %1$s for %2$s %3$s %4$s",
                            owner.serverUrl, owner.licenseTarget.toString(), applicationInfo, device);
                }
                // Requires the store's settings to be a TApplication; without internet permission
                // an ActivationException is thrown and handled below.
                if (!((TApplication) owner.licenseTarget.getSettings()).hasInternetPermission()) {

                    throw new ActivationException("Internal Error: No internet permissions!");

                }
                licenseKey = owner.licenseTarget.activate(owner.serverUrl, owner.activationKey,
                        "", "No company", device, applicationInfo, "0000");
                if (licenseKey != null) {
                    AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key loaded from web'");
                } else {
                    AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license key NOT loaded from web");
                }
            }
            // Store key to preferences
            final SharedPreferences.Editor editor = owner.prefs.edit();
            editor.putString("activationKey", owner.activationKey);
            editor.putString("licenseKey", licenseKey);
            editor.putString("licensee", licensee);
            editor.putLong("timestamp", System.currentTimeMillis());
            // The store receives the key only after a successful commit. On re-validation, a null
            // user with a needed key is reported by the owner itself; otherwise a null user
            // reaches start() on this still-running task, which refuses, and the no-valid-key
            // message follows.
            final boolean success = editor.commit();
            owner.licenseTarget.setUser((success) ? licenseKey : null);
            if (!success) {
                owner.expirationDate = -1;
                listener.report(owner, "Error while saving the license data", null);
            } else if (!owner.validate(listener)) {
                listener.report(owner, "No valid activation/license key", null);
            }
        } catch (final ActivationException e) {
            final String code = e.getCode();
            // An ActivationException with a code sets -2 and one without a code sets -1; any other
            // Throwable, such as a ClassCastException from the settings cast, sets -1.
            owner.expirationDate = (code == null) ? -1 : -2;
            listener.report(owner, e.getDetail(), e);
            AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> MOASException'");
        } catch (final Throwable error) {
            owner.expirationDate = -1;
            listener.report(owner, "MOAS activation key failed", error);
            AcquisitionMoasLicense.log.trace("LIC: AcquisitionMoasLicense.AcquisitionThread.run: - license failed --> Throwable'");
        }

        // Don't block cause the thread is not active anymore
        listener = null;
        // This value becomes the argument of onPostExecute.
        return owner.expirationDate;
    }
}
