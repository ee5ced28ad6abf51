/*
 * Marker for what ActivationClient.request returns; it declares no methods.
 */
package com.milerio.license2;

public interface ServerResponse {
}
