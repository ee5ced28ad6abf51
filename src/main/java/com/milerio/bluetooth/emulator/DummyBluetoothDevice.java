package com.milerio.bluetooth.emulator;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.RemoteDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simulated bluetooth device that reads from the given input stream and
 * writes to the standard output.
 */
public final class DummyBluetoothDevice implements RemoteDevice {

	private String address;
	private String deviceName;
	private InputStream input;
	private OutputStream output;

	protected DummyBluetoothDevice(String address) {
		// The default name is "Dummy device " followed by the address, and the input is generated
		// barcodes.
		this("Dummy device " + address, address, new BarcodeInputStream());
	}

	protected DummyBluetoothDevice(String deviceName, String address,
		InputStream input) {
		this.deviceName = deviceName;
		this.address = address;
		this.input = input;
		// Data written to the device goes to the standard output.
		this.output = System.out;
	}

	@Override
	public final String getAddress() {
		return this.address;
	}

	@Override
	public final boolean isBonded() {
		return true;
	}

	@Override
	public final String getName() {
		return this.deviceName;
	}

	@Override
	public final String toString() {
		return this.deviceName;
	}

	/**
	 * There is nothing to open, because the streams exist from construction.
	 */
	@Override
	public final void connect() {
	}

	@Override
	public final void disconnect() throws BluetoothException {

		// A null input marks the device as disconnected, so a second call does nothing. The
		// standard output is only flushed, as it is shared by all devices and the program.
		if (this.input != null) {
			try {
				this.input.close();
				this.input = null;
				this.output.flush();
				this.output = null;
			}
			catch (IOException e) {
				throw new BluetoothException("Close connection", e);
			}
		}
	}

	@Override
	public final void close() throws BluetoothException {
		disconnect();
	}

	@Override
	public final InputStream getInputStream() {
		return this.input;
	}

	@Override
	public final OutputStream getOutputStream() {
		return this.output;
	}
}
