/*
 * Collects purchase callbacks, keeps the newest successful one, and later writes it into a
 * BillingLicense as license data plus an expiration time.
 */
package com.milerio.android.license;

import android.util.Log;

import java.util.Calendar;

/**
 * OnBillingPurchaseListener
 * 
 */
class BillingPurchaseListener implements com.android.vending.a.c {
    /**
     * Item SKU.
     */
    private String sku;

    /**
     * Latest valid purchase time.
     */
    private long timePurchase;

    /**
     * License this listener belongs to.
     */
    final BillingLicense owner;

    /**
     * Creates a new instance.
     */
    public BillingPurchaseListener(BillingLicense owner) {
        super();
        this.owner = owner;
        sku = null;
        timePurchase = 0;
    }

    @Override
    public final void a(final String item, final int responseCode, final long purchaseTime,
            final String developerPayload) {

        if (BillingLicense.logTag != null) {
            Log.d(BillingLicense.logTag, "OnBillingPurchaseListener.onItemPurchased(" + item + ","
                    + responseCode + "," + purchaseTime + "," + developerPayload);
        }

        // Only response code 0 counts, and a strictly later purchase time replaces the kept item,
        // so of two purchases with equal times the first one seen stays.
        if ((responseCode == 0)
                && (purchaseTime > timePurchase)) {
            sku = item;
            timePurchase = purchaseTime;
        }
    }

    /**
     * Updates the license of the <code>owner</code>.
     * 
     * @param license Owner.
     * @return true if at least one listed item is OK.
     */
    protected final boolean applyTo(final BillingLicense license) {
        if (BillingLicense.logTag != null) {
            Log.d(BillingLicense.logTag, "OnBillingPurchaseListener.applyTo> " + sku + ","
                    + timePurchase);
        }

        boolean result;
        // Without a successful purchase the owner loses its license data and gets expiration -3,
        // which reportResult then treats as no license because it is not positive.
        if (sku == null) {
            license.licenseData = null;
            license.expiration = -3;
            result = false;
        } else {
            license.licenseData = sku;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timePurchase);
            // The expiration is the purchase time plus thirty calendar years.
            calendar.add(Calendar.YEAR, 30);
            license.expiration = calendar.getTimeInMillis();
            result = true;
        }
        return result;
    }
}
