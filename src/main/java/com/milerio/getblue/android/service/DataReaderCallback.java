/*
 * Receives events from the reading service, one method per kind of report; most take a long id
 * first, and implementers hear state, detail, data, license and Bluetooth notices through it.
 */
package com.milerio.getblue.android.service;

public interface DataReaderCallback {

	void onStateChanged(long id, int attempt);

	void onDetail(long id, int sequence, int count, int error,
			String message);

	void onStatus(long id, int error, String message);

	void onMessage(long id, String message);

	void onDataSourceEvent(long id, String clientId, boolean opened,
			String message);

	void onDataReceived(long id, byte[] buffer, int offset, int length);

	void onLicenseMessage(String message);

	void onBluetoothRestarted();

	void onInfo(long id, int type, String message);

	void onWarning(long id, int type, String message);
}
