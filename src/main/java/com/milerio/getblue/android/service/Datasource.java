package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.milerio.android.datastream.DataStream;
import com.milerio.android.datastream.JsonDataStream;
import com.milerio.android.datastream.ParcelDataStream;
import com.milerio.getblue.Connection;
import com.milerio.getblue.DeviceInfo;

/**
 * Base class of the data sources; written to and read from parcels and data streams.
 *
 */
public abstract class Datasource implements Parcelable, DeviceInfo {

    /** Creator for parcels. */
    public static final Parcelable.Creator CREATOR = new DatasourceCreator();

    /** The reverse flag; false for data written in version 1. */
    private boolean reverse;

    /** The creation time of the instance */
    private long creationTime = -1L;

    /** The creation time of the instance */
    public final long getCreationTime() {
        return this.creationTime;
    }

    /**
     * The creation time of the instance
     * @param v
     */
    public final void setCreationTime(long v) {
        this.creationTime = v;
    }

    /**
     * Is the connection active?
     * 
     * <p>The default is <code>false</code>.
     * 
     * @see #setActive(boolean)
     */
    private boolean active = false;
    
    /**
     * Set the flag that indicates whether the connection is active.
     *
     * @param active the new flag
    */
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Is the connection active?
     * 
     * @return the active flag
     * @see #setActive(boolean)
     */
    public final boolean isActive() {
        return this.active;
    }

    /**
     * The reverse flag.
     * @return true: allows reverse operation
     */
    public final boolean  isReverse() {
        return reverse;
    }


    /**
     * The type that is written with the data source.
     */
    protected abstract int getType();
    
    /**
     * Tests whether the string is null or contains only blanks.
     * 
     * @param v
     * @return true, if null or blank.
     */
    protected static boolean isBlank(String v) {
        return v == null || v.trim().length() == 0;
    }

    /**
     * Tests for equality independent from the current artifacts null or real
     * String.
     * 
     * @param v1
     * @param v2
     * @return true, if the same content.
     */
    protected static boolean equalsNullSafe(String v1, String v2) {
        // null equals only null; otherwise the contents are compared.
        return (v1 == null ? v2 == null : (v2 != null && v1.equals(v2)));
    }
    
    /* writeToParcel()
     * 
     */
    public final void writeTo(DataStream out) {
        // Format version "2", which readDatasource parses back. A change to this layout needs a
        // new version and a matching branch there.
        out.writeString("2");
        // The class name lets the reader instantiate the right subclass.
        out.writeString(this.getClass().getName());
        out.writeLong(this.creationTime);
        out.writeBoolean(this.active);
        out.writeBoolean(this.reverse);
        out.writeInt(getType());
        writeFields(out);
    }
    
    /* writeFields()
     * 
     */
    protected abstract void writeFields(DataStream out);

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels use the same layout as any other DataStream.
        ParcelDataStream	ds = new ParcelDataStream(dest); 
        writeTo(ds);
    }



    public static Datasource read(JsonDataStream in) {
        return readDatasource(in);
    }

    /* readDatasource()
     * 
     */
    public static Datasource readDatasource(DataStream in) {
        String      clazz = null;
        Datasource  result;
		int         type;

        try {
        	// 1. get version number
			String version = in.readString();
			// A version string is short, while a class name is longer than 10 characters. A longer
			// first string marks the oldest layout: class name, then creation time, with no
			// version.
			if(version.length() > 10) {
				// no version number: the first string is the class name
				clazz = version;
				// Subclasses need a public no-argument constructor for newInstance.
				result = Datasource.class.getClassLoader().loadClass(clazz).asSubclass(Datasource.class).newInstance();
				result.creationTime = in.readLong();
				// -1 tells readFields that no type was stored.
				type = -1;
			} else {
				// 2. get class name
				clazz = in.readString();
				result = Datasource.class.getClassLoader().loadClass(clazz).asSubclass(Datasource.class).newInstance();
				if (version.equals("1")) {
					result.creationTime = in.readLong();
					result.active = (in.readInt()==1);
					// Version 1 stored an extra int here, which is read and ignored.
					in.readInt();
					result.reverse = false; // version 1 doesn't know about reader properties
				} else if (version.equals("2")) {
					result.creationTime = in.readLong();
					result.active = in.readBoolean();
					result.reverse = in.readBoolean();
				} else {
					// Any failure, this one included, is logged below and yields null instead of
					// an exception.
					throw new Exception("Unknown DatasourceTO version "+version);
				}
				type = in.readInt();
			}
			result.readFields(in, type);
			return result;

        } catch(Throwable tr) {
			Log.e("NORDWARE", "Datasource "+clazz+" unknown", tr);
        }
        return null;
    }

    /* readFields()
     * 
     */
    protected abstract void readFields(DataStream in, int type);

	/**
	 * Converts a received data packet.
	 * @param packet data from the reader
	 */
	public abstract Connection convert(Object packet);

	/** The name of this datasource. */
	public abstract String getName();

	public final String getDeviceName() {
		return getName();
	}

}
