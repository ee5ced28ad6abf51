/*
 * A server response whose content is a license string.
 */
package com.milerio.license2;

public interface LicenseResponse extends ServerResponse {

    String getLicense();
}
