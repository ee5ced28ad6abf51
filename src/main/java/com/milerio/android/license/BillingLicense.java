package com.milerio.android.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.milerio.android.util.ResString;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;

/**
 * Billing license.
 * 
 */
public final class BillingLicense implements License {
    /**
     * Logging tag. If not null, logging is enabled.
     */
    static final String logTag = null;

    /**
     * The billing service used.
     */
    com.android.vending.a.a_2 billingService;

    /**
     * License data: purchased item and token joined by '#'.
     */
    String licenseData;

    /**
     * Expiration time; 0 while being checked, negative if not available.
     */
    long expiration;

    /**
     * License acquisition task.
     */
    BillingAcquisitionTask task;

    public BillingLicense(final com.android.vending.a.a_2 billingService) {
        this.billingService = billingService;
    }

    @Override
    public void setValue(final Object value) {
        updateLicenseData((String) value);
    }

    @Override
    public Object getValue() {
        return licenseData;
    }

    /**
     * Starts the purchase flow for an item.
     * 
     * @param key Item key.
     * @param activity Activity starting the purchase.
     * @param listener Purchase listener.
     * @return false if the purchase failed.
     */
    public boolean purchase(final String key, final Activity activity,
            final LicenseListener listener) {
        try {
            if (logTag != null) {
                Log.i(logTag, "starting purchase flow for " + key);
            }

            if (!billingService.a(activity, key)) {
                // Purchase flow could not be started
                expiration = -3;

                listener.report(this,
                        activity.getString(ResString.purchaseNotStarted),
                        null);
            }
            return true;
        } catch (Throwable error) {
            return reportResult(this, error, listener);
        }
    }

    /**
     * Handles result of purchase.
     * 
     * @param requestCode Code of the billing result.
     * @param data Billing result data.
     * @param listener Listener for errors.
     * @return false if result could not be handled.
     */
    public boolean handleResult(final int requestCode, final Intent data,
            final LicenseListener listener) {
        try {
            String[] purchaseData = com.android.vending.a.a_2.a(requestCode, data);
            String token = purchaseData[0];
            String item = purchaseData[1];

            updateLicenseData(item + "#" + token);
            return true;
        } catch (Throwable error) {
            return reportResult(this, error, listener);
        }
    }

    /**
     * @param skuArray Item SKU array, must be created and filled.
     * @param callback Listener for query result.
     * @return the result of the billing service.
     */
    public int queryItems(String[] skuArray, com.android.vending.a.b_2 callback) {
        return billingService.a(skuArray, callback);
    }

    /**
     * Keeps license information up to date and report a status message.
     * 
     * @param license Source license, cannot be null.
     * @param error Exception, can be null.
     * @param listener Report back, cannot be null.
     */
    static boolean reportResult(final BillingLicense license, final Throwable error,
            final LicenseListener listener) {
        Context context = license.billingService.b();
        boolean result = true;
        com.android.vending.a.d exception = (error instanceof com.android.vending.a.d)
                ? (com.android.vending.a.d) error : null;

        if (error != null) {
            // Something happened, report this and return report error
            String status;
            if (exception == null) {
                status = context.getString(ResString.billingFailed);
            } else {
                final int id;
                switch (exception.a()) {
                case -101:
                    id = ResString.billingError101;
                    break;
                case -102:
                    id = ResString.billingError102;
                    break;
                case -103:
                    id = ResString.billingError103;
                    break;
                case -104:
                    id = ResString.billingError104;
                    break;
                case -105:
                    id = ResString.billingError105;
                    break;
                case -106:
                    id = ResString.billingError106;
                    break;
                case -107:
                    id = ResString.billingError107;
                    break;
                case -108:
                    id = ResString.billingFailed;
                    break;
                case -109:
                    id = ResString.billingError109;
                    break;
                default:
                    id = ResString.billingErrorCode;
                    break;
                }
                status = context.getString(id, Integer.valueOf(exception.a()));
            }

            if (logTag != null) {
                Log.e(logTag, "billing procedure failed: " + status, error);
            }

            result = false;
            license.expiration = -1;
            listener.report(license, status, error);

        } else if (license.expiration <= 0) {
            if (logTag != null) {
                Log.w(logTag, "billing license expired");
            }

            result = false;
            license.expiration = -2;
            listener.report(license, "No license acquired", null);

        } else {
            // License found, report this
            if (logTag != null) {
                Log.w(logTag, "billing license acquired");
            }

            result = true;
            listener.report(license, "Found acquired license", null);
        }
        return result;
    }

    @Override
    public boolean validate(final LicenseListener listener) {
        boolean result = true;

        if (licenseData != null) {
            // Already acquired, just verify token & item
            try {
                if (logTag != null) {
                    Log.d(logTag, "validate> this.licenseData=" + licenseData);
                }

                BillingPurchaseListener purchaseListener = new BillingPurchaseListener(this);
                String token;
                String item;

                int index = licenseData.indexOf('#');
                item = (index < 0) ? null : licenseData.substring(0, index);
                token = (index < 0) ? licenseData : licenseData.substring(index + 1);

                billingService.a(token, item, purchaseListener);
                purchaseListener.applyTo(this);
                reportResult(this, null, listener);
            } catch (Throwable error) {
                reportResult(this, error, listener);
            }

        } else {
            // Install a background task to acquire the license
            synchronized (billingService) {
                if (logTag != null) {
                    Log.d(logTag, "validate> this.task=" + task);
                }

                if (task == null) {
                    expiration = 0;
                    task = new BillingAcquisitionTask(this, listener);
                    (new Thread(task, "Google Play Billing")).start();
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * @param data license
     */
    private void updateLicenseData(final String data) {
        licenseData = data;
        expiration = -1;
    }

    @Override
    public int getType() {
        return 'B'; // for Billing
    }

    @Override
    public long getExpiration() {
        return expiration;
    }

    public boolean isDisconnected() {
        return (billingService == null);
    }

    /**
     * Releases the billing service.
     */
    @Override
    public void reset() {
        if (billingService != null) {
            billingService.a();
            billingService = null;
        }
    }
}
