/*
 * Stand-in for the Google Play licensing library (LVL), whose minified classes no package
 * registry serves. It always answers "not licensed".
 */
package com.android.vending.licensing;

/** Stands in for the LVL obfuscator of the cached policy data. */
public class AESObfuscator {

    /**
     * Ignores the salt, application id and device id, unlike LVL, which derives its AES key from
     * them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
