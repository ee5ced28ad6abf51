/*
 * Connection that wraps an upstream connection and presents itself as the device. Open, read,
 * close and state go straight to the upstream, while write only queues a DataPacket for a
 * PacketSender running on its own thread. That thread sends each packet upstream and reports the
 * outcome to the PacketCallback, so send failures are not thrown to the writer. The sender thread
 * starts in the constructor and is finished in dispose.
 */
package com.milerio.getblue;

import com.milerio.getblue.android.service.DataPacket;

public final class ForwardingDatasource implements Connection, DeviceInfo {

	Connection upstream;

	PacketCallback listener;

	private PacketSender sender;

	/**
	 * Form field names used when the upstream is an HttpConnection; setKeys turns blank names into
	 * null.
	 */
	String dataKey = "data";

	String timestampKey = "timestamp";

	public ForwardingDatasource(Connection upstream, PacketCallback listener) {
		this.upstream = upstream;
		this.listener = listener;
		this.sender = new PacketSender(this);
		new Thread(sender, "ForwardingDatasource").start();
	}

	@Override
	public final String getDeviceName() {
		return "Forward to " + upstream.getService().getDeviceName();
	}

	@Override
	public final String getAddress() {
		return "Forward";
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	public final void setKeys(String dataKey, String timestampKey) {
		this.dataKey = isBlank(dataKey) ? null : dataKey;
		this.timestampKey = isBlank(timestampKey) ? null : timestampKey;
	}

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	// Connection methods inheritance 

	@Override
	public final boolean close() throws GetBlueException {
		if (upstream == null) {
			throw new GetBlueException(State.ACCESSIBLE);
		}
		return upstream.close();
	}

	/**
	 * Returns this datasource as its own device information.
	 * 
	 * @return this datasource.
	 */
	@Override
	public final DeviceInfo getService() {
		return this;
	}

	/**
	 * Disposes the driver instance and releases all used resources.
	 * 
	 * @throws GetBlueException error while trying to dispose driver.
	 */
	@Override
	public final void dispose() throws GetBlueException {
		if (sender != null) {
			// The sender is finished before the upstream is disposed, and both references are
			// cleared, so a second dispose does nothing.
			sender.finish();
			sender = null;
		}

		if (upstream != null) {
			upstream.dispose();
			upstream = null;
		}
	}

	@Override
	public final State getState() {
		if (upstream != null) {
			return upstream.getState();
		}
		return State.ACCESSIBLE;
	}

	@Override
	public final boolean open(ConnectionHandler handler) throws GetBlueException {
		if (upstream != null) {
			return upstream.open(handler);
		}
		throw new GetBlueException(State.ACCESSIBLE);
	}

	@Override
	public final int read(byte[] buffer, final int offset, final int length) throws GetBlueException {
		// With no upstream, as after dispose, read reports -1 instead of throwing.
		return upstream != null ? upstream.read(buffer, offset, length) : -1;
	}

	@Override
	public final void write(byte[] buffer, final int offset, final int length) throws GetBlueException {
		if (upstream != null) {
			DataPacket packet = new DataPacket(buffer, offset, length);
			sender.put(packet);
		} else {
			throw new GetBlueException(GetBlueException.DEVICE_NOT_ACCESSIBLE);
		}
	}

}
