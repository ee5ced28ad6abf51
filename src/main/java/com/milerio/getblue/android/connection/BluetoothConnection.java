package com.milerio.getblue.android.connection;

import android.os.Parcelable;

import com.milerio.android.datastream.DataStream;
import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.getblue.Connection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.connection.BluetoothClientConnection;
import com.milerio.getblue.connection.BluetoothServerConnection;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The service variant of a bluetooth Connection
 */
public final class BluetoothConnection extends Datasource {
	
	/**
	 * Creator class.
	 */
	public static final Parcelable.Creator<BluetoothConnection> CREATOR = new BluetoothConnectionCreator();
	
	/**
	 * The name of the bluetooth device
	 */
	private String name;

	/**
	 * The unique identifier of the remote bluetooth device or this device.
	 * <p>
	 * Note: A string of six octet pairs, separated by a colon, for instance 01:23:45:67:89:AB
	 */
	private String address;

	/**
	 * The indication whether the connection was created as a server or a client.
	 * <p>
	 * Note: The server instance listens for incoming bluetooth connections, whereas the client instance initiates the
	 * connection with a remote bluetooth server.
	 */
	private boolean server;

	/**
	 * The name of the server service.
	 */
	private String serverName;
	
	/**
	 * The connection will createConnection when the datastream is enabled, without actually attempting to send any data.
	 */
	private boolean autoConnect; 

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.name;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAddress() {
		return "BLUETOOTH-CLIENT";
	}
	
	@Override
	public boolean isEnabled() {
		return server;
	}
	
	/**
	 * Gets the address of this connection.
	 * 
	 * @return the address.
	 */
	public String getDeviceAddress() {
		return address;
	}

	/**
	 * Sets the connection name.
	 * 
	 * @param name
	 *            The connection name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the bluetooth address of the bluetooth connection.
	 * <p>
	 * The address consists of six octet pairs, separated by a colon, for instance 01:23:45:67:89:AB.
	 * 
	 * @param address
	 *            The unique identifier of the bluetooth device.
	 */
	public void setAddress(String address) {
		// Upper-cased so that, for example, 01:23:ab:cd:ef:45 and 01:23:AB:CD:EF:45 compare equal
		// in equals(); null stays null.
		this.address = address == null ? null : address.toUpperCase();
	}

	/**
	 * Starts a server on the bluetooth connection.
	 * 
	 * @param serverName the service name
	 */
	public void startServer(String serverName) {
		this.server = true;
		this.serverName = serverName;
	}

	/**
	 * Stops the server on the bluetooth connection.
	 */
	public void stopServer() {
		this.server = false;
		// Reset to an empty string, which isValid treats as blank; a blank service name is
		// accepted while server is false.
		this.serverName = "";
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	/**
	 * Sets the connection to createConnection when the datastreams are enabled even if no data is being sent.
	 * This is useful for bluetooth-spp-devices that fire data when a connection is established.
	 * 
	 * @param autoConnect true to createConnection when enabled
	 */
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect; 
	}
	
	/**
	 * Checks that the name, the address and, for a server, the service name are set and that the address consists of
	 * six colon separated pairs.
	 * 
	 * @return true if the connection settings are valid
	 */
	public boolean isValid() {
		// Name and address must be non-blank in both modes; the service name must be non-blank
		// only for a server.
		boolean r = true;

		r &= !Datasource.isBlank(this.name);
		r &= !Datasource.isBlank(this.address);
		r &= !Datasource.isBlank(this.serverName) || !this.server;

		// The pattern runs only after the blank checks pass, so address is non-null here.
		if (r) {
			try {
				// Checks shape only: six pairs of word characters (letters, digits or underscore)
				// joined by five colons, e.g. 01:23:45:67:89:AB.
				r &= Pattern.matches("^(\\w\\w):(\\w\\w):(\\w\\w):(\\w\\w):(\\w\\w):(\\w\\w)$", this.address);
			} catch (PatternSyntaxException e) {
				// Any PatternSyntaxException makes the settings invalid instead of propagating.
				r = false;
			}
		}

		return r;
	}

	/**
	 * Two connections are equal only if every persisted field and the reverse flag match.
	 */
	@Override
	public boolean equals(Object other) {
		boolean r = false;

		if (other != null && other instanceof BluetoothConnection) {
			BluetoothConnection otherC = (BluetoothConnection) other;

			r = true;

			r &= Datasource.equalsNullSafe(this.name, otherC.name);
			r &= Datasource.equalsNullSafe(this.address, otherC.address);
			r &= this.server == otherC.server;
			r &= Datasource.equalsNullSafe(this.serverName, otherC.serverName);
			r &= this.autoConnect == otherC.autoConnect;
			r &= this.isReverse() == otherC.isReverse();
		}

		return r;
	}

	// DataStream interface

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the newest layout in readFields; fields are only ever appended,
	 * each with a new version case there.
	 */
	@Override
	protected void writeFields(DataStream dataStream) {
		dataStream.writeString(this.name);
		dataStream.writeString(this.address);
		dataStream.writeBoolean(this.server);
		dataStream.writeString(this.serverName);
		dataStream.writeBoolean(this.autoConnect); //since version 4
	}

	@Override
	protected int getType() {
		return 4;
	}

	@Override
	protected void readFields(DataStream dataStream, int version) {
		this.name = dataStream.readString();
		this.address = dataStream.readString();
		// The version sets which fields follow the address. Version 1 has no server flag, 2 adds
		// the flag with a fixed service name, and 3 adds the service name. Every version 1 to 3
		// defaults autoConnect to true.
		switch (version) {
		case 1:
			this.server = false;
			this.serverName = "";
			this.autoConnect = true; //default used to always createConnection
			break;
		case 2:
			this.server = dataStream.readBoolean();
			this.serverName = "GetBlue SPP";
			this.autoConnect = true; //default used to always createConnection
			break;
		case 3:
			this.server = dataStream.readBoolean();
			this.serverName = dataStream.readString();
			this.autoConnect = true; //default used to always createConnection
			break;
		// Any version outside 1 to 3, including higher ones, is read with the newest layout.
		default: //and up
			this.server = dataStream.readBoolean();
			this.serverName = dataStream.readString();
			this.autoConnect = dataStream.readBoolean(); //since version 4
			break;
		}
	}

	// Connection conversion

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.milerio.getblue.android.service.Datasource#convert(java.lang.Object)
	 */
	@Override
	public Connection convert(Object bluetoothAdapter) {
		// The argument must be a BluetoothAdapter, or the cast throws ClassCastException. A server
		// passes the service name, and a client passes address and autoConnect instead.
		if (this.server) {
			return new BluetoothServerConnection((BluetoothAdapter) bluetoothAdapter, this.name, this.serverName, super.isReverse());
		} else {
			return new BluetoothClientConnection((BluetoothAdapter) bluetoothAdapter, this.name, this.address, this.autoConnect, super.isReverse());
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("{Bluetooth ");

		if (this.server) {
			sb.append("server (");
			sb.append(this.serverName);
			sb.append(")");
		} else {
			sb.append("client");
		}

		sb.append(" #" + getCreationTime());
		sb.append(super.isActive() ? " datasink" : " datasource");
		sb.append(", " + this.name);
		sb.append(" - " + this.address);
		sb.append("}");

		return sb.toString();
	}

}
