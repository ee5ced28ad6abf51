/*
 * Contract for a scan target: a lookup key and a display label.
 */
package com.milerio.zxing.client.android;

public interface ScanTarget {

	String getKey();

	String getLabel();

}
