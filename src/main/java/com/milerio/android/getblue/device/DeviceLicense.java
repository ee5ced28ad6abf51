/*
 * Validates a license key through the GetBlue service rather than locally. The constructor opens
 * the service connection, and onStateChanged registers this object for results once the connection
 * reports CONNECTED. validate stores the caller's listener and either sends the key at once or,
 * with no service yet, records a pending state. onMessage then reads the service's answer
 * according to that state, and propagateValidation stores the expiration, reports to the listener
 * and resets the state so a new validation can start. The fields state, listener and
 * validatedLicense are shared by these callbacks and together track one validation at a time.
 */
package com.milerio.android.getblue.device;

import android.content.Context;
import android.content.Intent;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.ConnectionState;
import com.milerio.getblue.android.service.DataReaderCallback;
import com.milerio.getblue.android.service.GetBlueService;
import com.milerio.getblue.android.service.GetBlueServiceConnection;
import com.milerio.getblue.android.service.StateListener;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;

/**
 * {@link License} implementation that validates the license key through the GetBlue service
 */
public final class DeviceLicense implements License, StateListener, DataReaderCallback {

    private static final Logger log = LoggerFactory.getLogger("GetBlueDeviceLicense");

    /**
     * Validation states: NO_VALIDATION is idle, WAIT_VALIDATION means a key is waiting for the
     * service to connect, and VALIDATING means the key was sent and a result is expected.
     */
    private static final int NO_VALIDATION = 1;
    private static final int WAIT_VALIDATION = 2;
    private static final int VALIDATING = 3;

    /**
     * Key set through setValue; null means no key, which changes getType and stops validate from
     * waiting for the connection.
     */
    private String licenseKey = null;
    private int state = NO_VALIDATION;
    /**
     * Listener of the running validation; while it is non-null, validate refuses any other
     * listener. propagateValidation clears it.
     */
    private LicenseListener listener = null;
    private GetBlueServiceConnection service;
    /**
     * -1 before any validation, 0 while one runs, then the date reported by the service;
     * getExpiration returns it unchanged.
     */
    private long validatedLicense = -1;

    /** {@inheritDoc} */
    @Override
    public final void setValue(Object value) {
        // A value that is not a String fails here with ClassCastException.
        licenseKey = (String) value;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getValue() {
        return licenseKey;
    }

    @SuppressWarnings("javadoc")
    public DeviceLicense(Context context, Intent intent) {
        // The connection is opened at once, but getService can stay null until onStateChanged
        // reports CONNECTED.
        service = new GetBlueServiceConnection(context, intent);
        service.setListener(this);
        service.openConnection();
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.license.License#reset()
     */
    @Override
    public final void reset() {
        // The listener is removed only when a service is bound, then the connection is closed in
        // every case.
        GetBlueService deviceService = service.getService();
        if (deviceService != null) {
            deviceService.removeListener(this);
        }
        service.closeConnection(false);
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.license.License#getExpiration()
     */
    @Override
    public final long getExpiration() {
        return validatedLicense;
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.license.License#getType()
     */
    @Override
    public final int getType() {
        // One of two type codes, chosen only by whether a key has been set.
        return (licenseKey == null) ? 79 : 77;
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.license.License#validate(com.milerio.license.LicenseListener)
     */
    @Override
    public final boolean validate(LicenseListener aListener) {
        boolean result = true;
        // The same listener calling again restarts validation; a different one while a validation
        // is pending gets false and nothing changes.
        if ((listener != null) && (listener != aListener)) {
            log.warn("Previous validation is running!");
            result = false;
        } else {
            // 0 marks a validation in progress; onMessage in VALIDATING skips a 0 date, so only a
            // non-zero answer ends it.
            validatedLicense = 0;
            listener = aListener;

            GetBlueService deviceService = service.getService();
            if (deviceService == null) {
                // Wait for service
                log.warn("No connection to the service: wait!");
                // Without a key the state stays NO_VALIDATION, so the later CONNECTED event does
                // not resend anything.
                state = (licenseKey != null) ? WAIT_VALIDATION : NO_VALIDATION;
            } else {
                // Start license validation
                log.debug("Sending the license key to the service");
                // The state is set before the key is sent so that an answer reaching onMessage
                // finds VALIDATING.
                state = VALIDATING;
                deviceService.applyLicenseKey(licenseKey);
            }
        }
        return result;
    }

    @Override
    public final void onMessage(long aDate, String aMessage) {
        log.debug("ServiceLicense#licenseValidated " + state + " => " + aDate + " (" + aMessage + ")");
        // Example: in VALIDATING, a date of 0 is skipped while -1 is reported and becomes the
        // expiration; in NO_VALIDATION, -1 starts a new validation.
        switch (state) {
        case NO_VALIDATION:
            // Validation done
            if (aDate <= 0) {
                // Invalid license: start a new validation
                log.info("onLicenseValidated start validation for invalid license " + aDate);
                validate(listener);
            } else {
                // Device license is valid: notify listener
                log.debug("onLicenseValidated NO_VALIDATION: notify the service license");
                propagateValidation(aDate, aMessage);
            }
            break;

        case WAIT_VALIDATION:
            log.debug("onLicenseValidated WAIT_VALIDATION: start validation for user key");
            // Any message in this state means the service is reachable, so the pending key is sent
            // now.
            validate(listener);
            break;

        case VALIDATING:
            if (aDate != 0) {
                // License validation ended: notify validation result
                log.debug("onLicenseValidated VALIDATING: notify the service license");
                propagateValidation(aDate, aMessage);
            }
            break;

        default:
            log.error("onLicenseValidated " + state + ": ignored event!!!!");
        }
    }

    private void propagateValidation(final long aLicense, final String aError) {
        // The date is stored before the report so the listener reads it through getExpiration.
        validatedLicense = aLicense;

        if (listener != null) {
            log.debug("onServiceLicenseValidated: propagate the validation result");
            listener.report(this, aError, null);
        } else {
            log.warn("onServiceLicenseValidated: no listener available");
        }
        // The state and listener are reset only after reporting, which lets the next validate come
        // from any listener.
        state = NO_VALIDATION;
        listener = null;
    }

    /* --------------------------------------------------------------------- */

    @Override
    public final void onStateChanged(ConnectionState aState) {

        // Read once before the switch; CONNECTED is handled only when the service object is
        // available.
        GetBlueService deviceService = service.getService();

        switch (aState) {

        case CONNECTED:
            if (deviceService != null) {
                log.debug("Service connected");
                // Registers for onMessage(), then sends a key that waited for the connection.
                deviceService.addListener(this);
                // Sends a key that validate left pending because the service was not yet
                // connected.
                if (state == WAIT_VALIDATION) {
                    validate(listener);
                }
            } else {
                log.error("Service connected but no callbacks registered");
            }
            break;

        case DISCONNECTED:
            // Disconnection only logs; the state and listener are kept.
            log.debug("Service disconnected");
            break;
        }
    }

    /**
     * The data, status and log callbacks do nothing here; only onMessage and connection changes
     * affect the license.
     */
    @Override
    public final void onStateChanged(long host, int state) {
    }

    @Override
    public final void onStatus(long host, int status, String message) {
    }

    @Override
    public final void onDataSourceEvent(long host, String type, boolean added, String descriptor) {
    }

    @Override
    public final void onDataReceived(long host, byte[] data, int type, int provider) {
    }

    @Override
    public final void onWarning(long host, int type, String what) {
    }

    @Override
    public final void onInfo(long host, int type, String what) {
    }

    @Override
    public final void onDetail(long host, int type, int level, int domain, String what) {
    }

    @Override
    public final void onBluetoothRestarted() {
    }

    @Override
    public final void onLicenseMessage(String message) {
    }
}
