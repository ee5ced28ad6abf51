/*
 * Receives the messages a license reports during validation, with an error that may be null.
 */
package com.milerio.license;

public interface LicenseListener {
    void report(License license, String message, Throwable error);
}
