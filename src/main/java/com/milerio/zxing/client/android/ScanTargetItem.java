/*
 * Marker subtype of ScanTarget that adds no members of its own.
 */
package com.milerio.zxing.client.android;

public interface ScanTargetItem extends ScanTarget {

}
