package com.milerio.commons.a;

import java.security.cert.X509Certificate;

/**
 * Container for some certificate data.
 */
public interface CertificateInfo
{
    /**
     * Returns the version of the certificate.
     */
    int getVersion();
    
    /**
     * Returns the subject name of the certificate.
     */
    String getSubjectName();

    /**
     * Returns the issuer name of the certificate.
     */
    String getIssuerName();

    /**
     * Returns the serial number of the certificate.
     */
    String getSerialNumber();

    /**
     * Returns the signature algorithm of the certificate.
     */
    String getSignatureAlgorithm();

    /**
     * Returns the certificate thumbprint.
     */
    String getThumbprint();
    
    /**
     * Returns the certificate.
     */
    X509Certificate getCertificate();
}
