/*
 * Gives string resource ids short names: connection status texts, sending and history texts, and
 * edition texts. Every value is an id for getString, not the text itself.
 */
package com.milerio.android.bluescanner;

/**
 * The default texts of the scanner, each the app's string resource of the same name.
 */
public final class DefaultStrings
{
	/**
	 * The READY, AVAILABLE_WITH_DETAIL, AVAILABLE and UNAVAILABLE groups each hold one id per
	 * connection kind, in the order Bluetooth, TCP client, TCP endpoint.
	 */
	public static final int BLUETOOTH_READY = R.string.BLUETOOTH_READY;
	public static final int TCP_CLIENT_READY = R.string.TCP_CLIENT_READY;
	public static final int TCP_ENDPOINT_READY = R.string.TCP_ENDPOINT_READY;
	public static final int BLUETOOTH_AVAILABLE_WITH_DETAIL = R.string.BLUETOOTH_AVAILABLE_WITH_DETAIL;
	public static final int TCP_CLIENT_AVAILABLE_WITH_DETAIL = R.string.TCP_CLIENT_AVAILABLE_WITH_DETAIL;
	public static final int TCP_ENDPOINT_AVAILABLE_WITH_DETAIL = R.string.TCP_ENDPOINT_AVAILABLE_WITH_DETAIL;
	public static final int BLUETOOTH_AVAILABLE = R.string.BLUETOOTH_AVAILABLE;
	public static final int TCP_CLIENT_AVAILABLE = R.string.TCP_CLIENT_AVAILABLE;
	public static final int TCP_ENDPOINT_AVAILABLE = R.string.TCP_ENDPOINT_AVAILABLE;
	public static final int BLUETOOTH_UNAVAILABLE = R.string.BLUETOOTH_UNAVAILABLE;
	public static final int TCP_CLIENT_UNAVAILABLE = R.string.TCP_CLIENT_UNAVAILABLE;
	public static final int TCP_ENDPOINT_UNAVAILABLE = R.string.TCP_ENDPOINT_UNAVAILABLE;
	public static final int DEFAULT_NAME = R.string.DEFAULT_NAME;
	/**
	 * These lower-case names follow their resource names exactly as they stand.
	 */
	public static final int barcodes_sent = R.string.barcodes_sent;
	public static final int error_sending = R.string.error_sending;
	public static final int response_failed = R.string.response_failed;
	public static final int service_not_ready = R.string.service_not_ready;
	public static final int scan_time = R.string.scan_time;
	public static final int sent_time = R.string.sent_time;
	/**
	 * Each edition (Demo, Full, Office) has a name id and an info id.
	 */
	public static final int editionNameDemo = R.string.editionNameDemo;
	public static final int editionInfoDemo = R.string.editionInfoDemo;
	public static final int editionNameFull = R.string.editionNameFull;
	public static final int editionInfoFull = R.string.editionInfoFull;
	public static final int editionNameOffice = R.string.editionNameOffice;
	public static final int editionInfoOffice = R.string.editionInfoOffice;
}
