package com.milerio.getblue.android.connection;

import android.os.Parcelable;

import com.milerio.android.datastream.DataStream;
import com.milerio.getblue.Connection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.connection.WebSocketClientConnection;
import com.milerio.getblue.connection.WebSocketServerConnection;

/**
 * The service variant of a TCP connection with security and certificate support
 */
public final class TcpExtendedConnection extends Datasource {

	/**
	 * Creator class.
	 */
	public static final Parcelable.Creator<TcpExtendedConnection> CREATOR = new TcpExtendedConnectionCreator();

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
	 * Credentials are passed only to the client connection and are written after the ten numbered
	 * fields in writeFields.
	 */
	private String username;
	private String password;
	
	private String caPath;              //certificate authority certificate trust store 
	private String clientCertPath;      //client identification certificate trust store
	
	private boolean encrypted;
	private boolean strictHost;
	private boolean authenticated;
	private String certificatePath;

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

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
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
	 * set port number
	 * 
	 * @param port
	 */
	public void setPort(int port) {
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
	 * Sets to use encryption for the TCP connection.
	 * @param encrypted         to use encryption
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	/**
	 * Sets to use authentication for the connection.
	 * @param authenticated     to enable authentication
	 */
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	/**
	 * Sets the certificate path
	 * @param uri                a string representation of the location the certificate from
	 */
	public void setCertificatePath(String uri) {
		this.certificatePath = uri;
	}
		
	/**
	 * Sets to do strict certificate checking
	 * @param strict
	 */
	public void setStrictHost(boolean strict) {
		this.strictHost = strict;
	}
	
	/**
	 * Sets the certificate authority certificate trust store
	 * @param uri                 a string representation of the location
	 */
	public void setCaPath(String uri) {
		this.caPath = uri;
	}
	
	/**
	 * Sets the client identification certificate trust store
	 * @param uri                 a string representation of the location
	 */
	public void setClientCertPath(String uri) {
		this.clientCertPath = uri;
	}

	@Override
	public boolean isEnabled() {
		return server;
	}

	/**
	 * Equality covers every persisted field plus the reverse flag; for the string fields, null
	 * equals only null.
	 */
	@Override
	public boolean equals(Object other) {
		boolean r = false;

		if (other != null && other instanceof TcpExtendedConnection) {
			TcpExtendedConnection otherC = (TcpExtendedConnection) other;

			r = true;

			r &= Datasource.equalsNullSafe(this.name, otherC.name);
			r &= Datasource.equalsNullSafe(this.address, otherC.address);
			r &= this.port == otherC.port;
			r &= this.server == otherC.server;
			r &= this.isReverse() == otherC.isReverse();
			r &= this.encrypted == otherC.encrypted;

			r &= this.authenticated == otherC.authenticated;

			// Certificate check
			r &= (this.certificatePath == null ? otherC.certificatePath == null : this.certificatePath.equals(otherC.certificatePath));
			r &= this.strictHost == otherC.strictHost;

			// User:Password
			r &= (this.username == null ? otherC.username == null : this.username.equals(otherC.username));
			r &= (this.password == null ? otherC.password == null : this.password.equals(otherC.password));
			
			r &= (this.caPath == null ? otherC.caPath == null : this.caPath.equals(otherC.caPath));
			r &= (this.clientCertPath == null ? otherC.clientCertPath == null : this.clientCertPath.equals(otherC.clientCertPath));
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
		// Twelve values in fixed order: the ten numbered fields, then username and password.
		// readFields must read the same sequence, and booleans go out as int 1 or 0.
		dataStream.writeString(this.name);                //1
		dataStream.writeString(this.address);             //2
		dataStream.writeInt(this.port);                   //3
		dataStream.writeInt(this.server ? 1 : 0);         //4
		dataStream.writeInt(this.encrypted ? 1 : 0);      //5
		dataStream.writeInt(this.authenticated ? 1 : 0);  //6
		dataStream.writeString(this.certificatePath);      //7
		dataStream.writeInt(this.strictHost ? 1 : 0);     //8
		dataStream.writeString(this.caPath);               //9
		dataStream.writeString(this.clientCertPath);       //A
		
		// Credentials come last, so readFields reads them after the client certificate path.
		dataStream.writeString(this.username);
		dataStream.writeString(this.password);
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
		// For each flag only 1 reads as true; any other value reads as false.
		this.server = dataStream.readInt() == 1;
		this.encrypted = dataStream.readInt() == 1;
		this.authenticated = dataStream.readInt() == 1;
		this.certificatePath = dataStream.readString();
		this.strictHost = dataStream.readInt() == 1;
		this.caPath = dataStream.readString();
		this.clientCertPath = dataStream.readString();
		this.username = dataStream.readString();
		this.password = dataStream.readString();
	}

	// Connection conversion

	@Override
	public Connection convert(Object connectionPool) {
		// The server receives only name, port and reverse flag; encryption, authentication,
		// certificate paths and credentials apply only to the client.
		if (this.server) {
			return new WebSocketServerConnection(this.name, this.port, super.isReverse());
		} else {
			// The argument order must match the client constructor. Booleans and strings
			// alternate, so swapping two neighbours of the same type still compiles but passes the
			// wrong values.
			return new WebSocketClientConnection(this.name, this.address, this.port, super.isReverse(),  this.encrypted,this.authenticated, this.certificatePath, this.strictHost , this.caPath, this.clientCertPath, this.username, this.password);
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
