package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

/**
 * A time stamped log message.
 * 
 */
public final class LogEntry implements Parcelable {
    private long timestamp;

    /**
     * Character code of the level letter; e.g. 'D' is stored as 68.
     */
    private int level;

    private String text;

    /**
     * Always -1, 0 or 1 when built from a count.
     */
    private int sign;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
    
    /** Creates a log entry with level 'D'.
     *
     * @param count receive (-1), none (0), send (1)
     * @param text entry
     */
    public LogEntry(int count, String text) {
    	this.timestamp = System.currentTimeMillis();
        this.level = 'D';
        this.text = text;
        this.sign = 0;
        // Only the sign of count is kept; e.g. count 5 gives 1 and count -3 gives -1.
        if (count < 0) this.sign = -1;
        else if (count > 0) this.sign = 1;
   }
 
    /** Creates a log entry with level 'A'.
    *
    * @param text entry
    */
   public LogEntry(String text) {
   	this.timestamp = System.currentTimeMillis();
       this.level = 'A';
       this.text = text;
       this.sign = 0;
   }

   /** No count: None (0), send (1), receive (-1). */
   public final int getSign() {
       return sign;
   }

   /** The output is a formatted one line text:
    * the time stamp and the text. 
    */
   @Override
   public final String toString() {
       StringBuffer buffer = new StringBuffer();
       // Formats in the default time zone, giving e.g. "14:05:09.042 - text".
       buffer.append(TIME_FORMAT.format(timestamp));
       buffer.append(" - ");
       buffer.append(this.text);
       return buffer.toString();
   }


    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor below.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.level);
        dest.writeInt(this.sign);
        dest.writeString(this.text);
    }

    public static final Parcelable.Creator CREATOR = new LogEntryCreator();

    LogEntry(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.level = parcel.readInt();
        this.sign = parcel.readInt();
        this.text = parcel.readString();
    }
}
