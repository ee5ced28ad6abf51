package com.milerio.android.bluescanner;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ScanSnapshot extends ScanState
{
	public static final Parcelable.Creator CREATOR = new ScanSnapshotCreator();

	// Message from viewer
	private String message;
	// Visibility
	private boolean visible;
	// Level
	private Level level;
	// Title
	private String title;
	// Icon
	private Bitmap icon;
	// Details
	private String details;
	// Alerting
	private boolean alerting;
	// Index
	private int index;
	// Expanded
	private boolean expanded;

	public ScanSnapshot()
	{
		message = null;
		visible = true;
		level = Level.INFO;
		title = null;
		icon = null;
		details = null;
		alerting = false;
		index = -1;
		expanded = false;
	}

	/**
	 * super(in) calls the overriding readFromParcel, which sets every field here; the defaults of
	 * the public constructor do not apply.
	 */
	ScanSnapshot(Parcel in)
	{
		super(in);
	}

	public static ScanSnapshot fromBundle(Bundle bundle)
	{
		return (ScanSnapshot) bundle.getParcelable("FIELD_STATE");
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		dest.writeString(message);
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeSerializable(level);
		dest.writeString(title);
		// Null icons are allowed. The reader uses Bitmap's class loader to restore the icon.
		dest.writeParcelable(icon, 0);
		dest.writeString(details);
		dest.writeByte((byte) (alerting ? 1 : 0));
		dest.writeInt(index);
		dest.writeByte((byte) (expanded ? 1 : 0));
	}

	@Override
	public final void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

		message = in.readString();
		visible = in.readByte() != 0;
		level = (Level) in.readSerializable();
		title = in.readString();
		icon = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
		details = in.readString();
		alerting = in.readByte() != 0;
		index = in.readInt();
		expanded = in.readByte() != 0;
	}

	// Get message
	public final String getMessage()
	{
		return message;
	}

	/**
	 * A null message always hides. INFO never turns visibility on; it stays visible only if it
	 * already was visible at INFO. ERROR shows unless the same hidden ERROR message repeats. For
	 * example, ERROR "x" hidden with setVisible(false) and then set again to ERROR "x" stays
	 * hidden.
	 */
	public final void setLevelAndMessage(Level level, String message)
	{
		boolean visible = false;

		// Get old level and message
		Level oldLevel = this.level;
		String oldMessage = this.message;
		boolean oldVisible = this.visible;

		// Check for new visibility
		if (message == null)
		{
			visible = false;
		} else
		{
			// A null level with a non-null message throws NullPointerException here.
			switch (level)
			{
			case INFO:

				/*
				 * Keep visibility only if it was visible with the same level
				 */
				if (oldVisible && (level == oldLevel))
				{
					visible = true;
				} else
				{
					visible = false;
				}
				break;
			case ERROR:

				/*
				 * Do not set visibility to true if message is the same, but
				 * reset has occurred inbetween
				 */
				if (oldVisible || (level != oldLevel) || (oldMessage == null) || (!message.equals(oldMessage)))
				{
					visible = true;
				}
				break;
			}
		}
		this.level = level;
		this.message = message;
		this.visible = visible;
	}

	/** Return visibility of message */
	public final boolean isVisible()
	{
		return visible;
	}

	/** Set visibility of message */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	// Get level
	public final Level getLevel()
	{
		return level;
	}

	// Get title
	public final String getTitle()
	{
		return title;
	}

	// Set title
	public final void setTitle(String title)
	{
		this.title = title;
	}

	// Get details
	public final String getDetails()
	{
		return details;
	}

	// Set details
	public final void setDetails(String details)
	{
		this.details = details;
	}

	// Append something to details
	public final void appendDetails(String anything)
	{
		// A null details value becomes the text "null" followed by anything.
		details = details + anything;
	}

	// Get icon
	public final Bitmap getIcon()
	{
		return icon;
	}

	// Set icon
	public final void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}

	// Alerting
	public final boolean isAlerting()
	{
		return alerting;
	}

	// Set alerting
	public final void setAlerting(boolean alerting)
	{
		this.alerting = alerting;
	}

	// Get index
	public final int getIndex()
	{
		return index;
	}

	// Set index
	public final void setIndex(int index)
	{
		this.index = index;
	}

	// Is expanded
	public final boolean isExpanded()
	{
		return expanded;
	}

	// Expand
	public final void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
}
