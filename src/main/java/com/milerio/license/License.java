/*
 * The contract shared by the license kinds: a license stores a value, validates it while reporting
 * to a listener, and then gives its type and expiration.
 */
package com.milerio.license;

import com.milerio.error.MilerioException;

import javax.security.cert.CertificateException;

public interface License {
    boolean validate(LicenseListener listener);
    void setValue(Object value) throws MilerioException, CertificateException;
    Object getValue();
    int getType();
    long getExpiration();
    void reset();
}
