package com.milerio.bluetooth;

/**
 * Provider interface to get access to some Bluetooth implementation.
 *
 */
public interface AdapterProvider {
	/**
	 * @return  the local bluetooth adapter
	 */
	BluetoothAdapter getAdapter() throws BluetoothException;
}
