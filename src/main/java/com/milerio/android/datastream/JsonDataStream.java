/*
 * Stores written values as consecutive JSON array elements and reads them back by an index that
 * advances on every read. A failed read prints its stack trace and yields -1, null or false
 * instead of throwing. toString gives the array text, which the string constructor parses to read
 * the values again.
 */
package com.milerio.android.datastream;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonDataStream implements DataStream{
	
	private JSONArray json;
	
	private int readPosition;

	public JsonDataStream() {
	    this.json = new JSONArray();
		this.readPosition = -1;
	}

	public JsonDataStream(String json) throws JSONException {
		this.json = new JSONArray(json);
		this.readPosition = 0;
	}

	@Override
	public final int readInt() {

		int value;

		try {
			// The post-increment advances past the element even when getInt throws, so later reads
			// stay at their own positions.
			value = this.json.getInt(this.readPosition++);
		} catch (JSONException e) {
			e.printStackTrace();
			value = -1;
		}

		return value;
	}

	@Override
	public final long readLong() {

		long value;

		try {
			value = this.json.getLong(this.readPosition++);
		} catch (JSONException e) {
			e.printStackTrace();
			value = -1;
		}

		return value;
	}

	@Override
	public final String readString() {

		String value;

		try {
			value = this.json.getString(this.readPosition++);
		} catch (JSONException e) {
			e.printStackTrace();
			value = null;
		}

		return value;
	}

	@Override
	public final boolean readBoolean() {

		boolean value;

		try {
			value = this.json.getBoolean(this.readPosition++);
		} catch (JSONException e) {
			e.printStackTrace();
			value = false;
		}

		return value;
	}
	
	@Override
	public final void writeInt(int value) {
		this.json.put(value);
	}

	@Override
	public final void writeLong(long value) {
		this.json.put(value);
	}

	@Override
	public final void writeString(String stringValue) {
		this.json.put(stringValue);
	}

	@Override
	public final void writeBoolean(boolean value) {
		this.json.put(value);
	}
	
	@Override
	public final String toString() {
    	return this.json.toString();
	}
}
