package com.milerio.getblue.android.connection;

import android.os.Parcelable;

import com.milerio.android.datastream.DataStream;
import com.milerio.getblue.Connection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.connection.TcpClientConnection;
import com.milerio.getblue.connection.TcpServerConnection;

/**
 * The service variant of a TCP connection.
 */
public final class TcpEndpointConnection extends Datasource {
	
	/**
	 * Creator class.
	 */
	public static final Parcelable.Creator<TcpEndpointConnection> CREATOR = new TcpEndpointConnectionCreator();
	
	/**
	 * The name of the connection
	 */
	private String name;

	/**
	 * The unique identifier (address) of the remote host on the TCP network.
	 * <p>
	 * Note: A string of four octets separated by a dot or a host name.
	 */
	private String address;

	/**
	 * The unique identifier (port) of the TCP application on the remote host.
	 */
	private int port;

	/**
	 * The indication whether the connection was createConnection as a server or a client.
	 * <p>
	 * Note: The server instance listens for incoming TCP connections, whereas the client instance initiates the
	 * connection with a remote TCP server.
	 */
	private boolean server;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getAddress() {
		// Returns a fixed label by mode, not the host; the host is returned by getHostAddress.
		if (this.server) {
			return "TCP-Server";
		} else {
			return "TCP";
		}
	}

	/**
	 * Gets the address of this connection.
	 * 
	 * @return the address.
	 */
	public String getHostAddress() {
		return address;
	}

	@Override
	public boolean isEnabled() {
		return server;
	}

	/**
	 * set client/ server mode
	 * 
	 * @param server
	 */
	public void setServer(boolean server) {
		this.server = server;
	}

	/**
	 * set address/ ip address
	 * 
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * get port number
	 * 
	 * @return the port number
	 */
	public int getPort() {
		return port;
	}

	/**
	 * set port number
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		// Stored as given, without a range check.
		this.port = port;
	}

	/**
	 * set name of the connection
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Compares name, address, port, mode and reverse flag; null equals only null.
	 */
	@Override
	public boolean equals(Object other) {
		boolean r = false;

		if (other != null && other instanceof TcpEndpointConnection) {
			TcpEndpointConnection otherC = (TcpEndpointConnection) other;

			r = true;

			r &= Datasource.equalsNullSafe(this.name, otherC.name);
			r &= Datasource.equalsNullSafe(this.address, otherC.address);
			r &= this.port == otherC.port;
			r &= this.server == otherC.server;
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
	 * Layout: name, address, port, then the server flag as int 1 or 0. readFields reads the same
	 * four values regardless of version.
	 */
	@Override
	protected void writeFields(DataStream dataStream) {
		dataStream.writeString(this.name);
		dataStream.writeString(this.address);
		dataStream.writeInt(this.port);
		dataStream.writeInt(this.server ? 1 : 0);
	}

	@Override
	protected int getType() {
		return 1;
	}

	@Override
	protected void readFields(DataStream dataStream, int version) {
		this.name = dataStream.readString();
		this.address = dataStream.readString();
		this.port = dataStream.readInt();
		// Only 1 reads as server; any other value reads as client.
		this.server = dataStream.readInt() == 1;
	}

	// Connection conversion

	@Override
	public Connection convert(Object connectionPool) {
		// A server listens on the port alone, so address is used only by the client, which
		// connects to address and port.
		if (this.server) {
			return new TcpServerConnection(this.name, this.port, super.isReverse());
		} else {
			return new TcpClientConnection(this.name, this.address, this.port, super.isReverse());
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("{TCP");
		sb.append(this.server ? " server " : " client ");
		sb.append("#" + getCreationTime());
		sb.append(super.isActive() ? " datasink" : " datasource");
		sb.append(", " + this.address);
		sb.append(":" + this.port);
		sb.append("}");

		return sb.toString();
	}
}
