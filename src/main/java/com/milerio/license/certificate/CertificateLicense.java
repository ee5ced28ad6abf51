/*
 * Licenses an application with an X.509 certificate checked against an RSA public key. The
 * constructor decodes the Base64 key, and setValue or loadCertificate decodes a Base64 certificate
 * and clears the cached result. validate verifies the signature, matches the subject DN against
 * subjectName and records the outcome in cachedExpiry, which getExpiration returns. validate
 * itself always returns true, so callers read the outcome from getExpiration.
 */
package com.milerio.license.certificate;

import com.milerio.error.Base64Codec;
import com.milerio.error.MilerioException;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public final class CertificateLicense implements License, LicenseListener {
    private PublicKey publicKey;
    private X509Certificate certificate;
    /**
     * 0 means not checked since the last load, -2 a missing or rejected certificate, -1 an
     * unexpected error, and a positive value the certificate's notAfter time in epoch
     * milliseconds.
     */
    private long cachedExpiry;
    private String subjectName;
    /**
     * The constructor sets this to false and nothing here changes it, so the subject DN must equal
     * subjectName exactly.
     */
    private boolean prefixMatch;
    private int type;

    @Override
    public void setValue(final Object value) throws MilerioException, CertificateException {
        // The value must be a String; any other type fails the cast with ClassCastException.
        this.loadCertificate((String) value);
    }

    @Override
    public Object getValue() {
        return this.encodeCertificate();
    }

    public CertificateLicense(final String publicKey, final String subjectName) throws MilerioException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        // The key string is Base64 of an X.509 SubjectPublicKeyInfo encoding; a malformed key
        // throws from the constructor.
        this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKey)));
        this.certificate = null;
        this.cachedExpiry = 0L;
        this.subjectName = subjectName;
        this.prefixMatch = false;
        this.type = 83;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public void loadCertificate(final String encoded) throws MilerioException, CertificateException {
        final byte[] data = Base64Codec.decode(encoded);
        // The cache is cleared after decoding but before parsing, so a parse failure keeps the old
        // certificate yet forces the next validate to check it again.
        this.cachedExpiry = 0L;
        this.certificate = X509Certificate.getInstance(data);
    }

    private String encodeCertificate() {
        String encoded = null;
        // Returns null when no certificate is loaded or encoding fails; a failure is only printed.
        if (this.certificate != null) {
            try {
                encoded = Base64Codec.encode(this.certificate.getEncoded());
            } catch (Throwable t) {
                t.printStackTrace();

            }
        }

        return encoded;
    }

    @Override
    public boolean validate(final LicenseListener listener) {
        // Only a positive cache short-circuits; after -1 or -2, every call checks the certificate
        // again.
        if (this.cachedExpiry > 0L) {
            listener.report(this, "Cached value", null);
            return true;
        } else if (this.certificate == null) {
            this.cachedExpiry = -2L;
            listener.report(this, "Missing certificate", null);
            return true;
        } else {
            Object expiration;
            try {
                // A bad signature surfaces as SignatureException and falls to the generic handler,
                // which gives -1; the CertificateException branch covers encoding failures and
                // gives -2.
                this.certificate.verify(this.publicKey);
                expiration = this.certificate.getSubjectDN().getName();
                boolean match;
                if (this.prefixMatch) {
                    match = ((String) expiration).startsWith(this.subjectName);
                } else {
                    match = ((String) expiration).equals(this.subjectName);
                }

                if (match) {
                    // The notAfter date is cached without being compared with the current time, so
                    // an expired but correctly signed certificate still yields a positive value.
                    this.cachedExpiry = this.certificate.getNotAfter().getTime();
                    listener.report(this, "Application certificated", null);
                } else {
                    this.cachedExpiry = -2L;
                    listener.report(this, "Invalid application " + (String) expiration, null);
                }
            } catch (CertificateException ce) {
                this.cachedExpiry = -2L;
                listener.report(this, "Invalid certificated", ce);
            } catch (Exception ex) {
                this.cachedExpiry = -1L;
                listener.report(this, "Error in validating certificate", ex);
            }

            return true;
        }
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public long getExpiration() {
        return this.cachedExpiry;
    }

    @Override
    public void reset() {

    }

    /**
     * Does nothing, so passing this object as its own listener discards every report.
     */
    @Override
    public void report(final License license, final String info, final Throwable error) {

    }
}
