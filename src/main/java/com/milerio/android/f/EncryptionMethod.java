/*
 * Lists the encryption choices; DesCipher accepts only EM_DES.
 */
package com.milerio.android.f;

/**
 * Supported encryption methods for secret key generation.
 * 
 */
public enum EncryptionMethod {

    /** Unknown method. */
    EM_UNKNOWN, /** DES method. */
    EM_DES
}
