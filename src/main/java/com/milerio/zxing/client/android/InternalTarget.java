/*
 * Holds the key and label given to the constructor and returns them unchanged; nothing here
 * changes them afterwards.
 */
package com.milerio.zxing.client.android;

/**
 * The app's own camera scanner, listed under the default scanner key.
 */
final class InternalTarget implements ScanTargetItem {

	private String key;
	private String label;

	InternalTarget( String key, String label ) {
		this.key = key;
		this.label = label;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getLabel() {
		return this.label;
	}
}
