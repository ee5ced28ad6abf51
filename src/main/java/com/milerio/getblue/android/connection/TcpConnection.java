package com.milerio.getblue.android.connection;

import android.os.Parcelable;

import com.milerio.android.datastream.DataStream;
import com.milerio.getblue.Connection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.connection.SecureWebsocketServerConnection;

/**
 * The service variant of a TCP connection.
 */
public final class TcpConnection extends Datasource {
	
	/**
	 * Creator class.
	 */
	public static final Parcelable.Creator<TcpConnection> CREATOR = new TcpConnectionCreator();
	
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

	private String username;
	private String password;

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
	 * Compares name, address, port, mode and reverse flag.
	 */
	@Override
	public boolean equals(Object other) {
		boolean r = false;

		if (other != null && other instanceof TcpConnection) {
			TcpConnection otherC = (TcpConnection) other;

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

	@Override
	protected void writeFields(DataStream dataStream) {
		dataStream.writeString(this.name);
		dataStream.writeString(this.address);
		dataStream.writeInt(this.port);
		dataStream.writeString(this.username);
		dataStream.writeString(this.password);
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
		this.username = dataStream.readString();
		this.password = dataStream.readString();
		// Only 1 reads as server; any other value reads as client.
		this.server = dataStream.readInt() == 1;
	}

	// Connection conversion

	@Override
	public Connection convert(Object connectionPool) {
		// Passes port, reverse flag and then username and password, in that order; address is not
		// passed.
		return new SecureWebsocketServerConnection(this.name, this.port,super.isReverse(),this.username,this.password);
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
