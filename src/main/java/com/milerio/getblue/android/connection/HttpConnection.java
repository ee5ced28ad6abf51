package com.milerio.getblue.android.connection;

import android.os.Parcelable;

import com.milerio.android.datastream.DataStream;
import com.milerio.getblue.Connection;
import com.milerio.getblue.android.service.Datasource;

/**
 * The service variant of the HTTP connection
 */
public final class HttpConnection extends Datasource {
	
	/**
	 * Creator class.
	 */
	public static final Parcelable.Creator<HttpConnection> CREATOR = new HttpConnectionCreator();
	
	/**
	 * The name of the connection
	 */
	private String name;

	/**
	 * The complete URL of the HTTP destination.
	 * <p>
	 * The URL includes the protocol, host (and port number), and path name.
	 */
	private String url;

	/**
	 * The indication whether the HTTP connection is used for sending data (POST method) or for requesting data (GET
	 * method), otherwise.
	 */
	private boolean post;

	/**
	 * The URL path appended to the base URL for sending or requesting data.
	 */
	private String path;

	/**
	 * The query string appended to the path in the URL for the remote side
	 */
	private String query;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getAddress() {
		return "HTTP";
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Gets the path appended to the complete URL.
	 * 
	 * @return the URL path
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Gets the query string appended to the path in the URL for the remote side
	 * 
	 * @return the query string
	 */
	public String getQuery() {
		return this.query;
	}

	/**
	 * Compares all five persisted fields and the reverse flag; null equals only null.
	 */
	@Override
	public boolean equals(Object other) {
		boolean r = false;

		if (other != null && other instanceof HttpConnection) {
			HttpConnection otherC = (HttpConnection) other;

			r = true;

			r &= Datasource.equalsNullSafe(this.name, otherC.name);
			r &= Datasource.equalsNullSafe(this.url, otherC.url);
			r &= this.post == otherC.post;
			r &= Datasource.equalsNullSafe(this.path, otherC.path);
			r &= Datasource.equalsNullSafe(this.query, otherC.query);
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
	 * The write order must match readFields exactly, because readFields ignores the version and
	 * reads the same five values in sequence.
	 */
	@Override
	protected void writeFields(DataStream dataStream) {
		dataStream.writeString(this.name);
		dataStream.writeString(this.url);
		// The POST flag is stored as an int, 1 or 0, not as a boolean.
		dataStream.writeInt(this.post ? 1 : 0);
		dataStream.writeString(this.path);
		dataStream.writeString(this.query);
	}

	@Override
	protected int getType() {
		return 1;
	}

	@Override
	protected void readFields(DataStream dataStream, int version) {
		this.name = dataStream.readString();
		this.url = dataStream.readString();
		// Only 1 reads as POST; any other stored value reads as GET.
		this.post = dataStream.readInt() == 1;
		this.path = dataStream.readString();
		this.query = dataStream.readString();
	}

	// Connection conversion

	@Override
	public Connection convert(Object connectionPool) {
		com.milerio.getblue.connection.HttpConnection c = new com.milerio.getblue.connection.HttpConnection(this.name, this.url, super.isReverse());
		c.setPost(this.post);

		return c;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("{HTTP client ");
		sb.append("#" + getCreationTime());
		sb.append(super.isActive() ? " datasink" : " datasource");
		sb.append(", " + this.url);
		sb.append(this.post ? " by POST" : " by GET");
		// Path and query print inside parentheses, e.g. "(path,query)"; a null value prints as
		// "null".
		sb.append("(" + this.path);
		sb.append("," + this.query);
		sb.append(")}");

		return sb.toString();
	}

}
