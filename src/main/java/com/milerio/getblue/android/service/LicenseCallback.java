/*
 * Receives license check reports and logs them through GetBlueServiceAbstract.log. When a
 * throwable is given it logs an error with it; otherwise it logs info saying the license is
 * invalid when its expiration is zero or negative, or valid until that expiration value.
 */
package com.milerio.getblue.android.service;

import com.milerio.license.License;
import com.milerio.license.LicenseListener;

final class LicenseCallback implements LicenseListener {
	
    final GetBlueServiceAbstract service;
    
    LicenseCallback(GetBlueServiceAbstract svc) {
        this.service = svc;
    }

    @Override
    public final void report(License license, String detail, Throwable tr) {
        long expire = license.getExpiration();
        if (tr != null) {
            GetBlueServiceAbstract.log.error("Certificate license error: " + detail, tr, new Object[0]);
        } else if (license.getExpiration() <= 0) {
            GetBlueServiceAbstract.log.info("Certificate license invalid: " + detail);
        } else {
            GetBlueServiceAbstract.log.info("Certificate license valid until " + expire);
        }
    }
}
