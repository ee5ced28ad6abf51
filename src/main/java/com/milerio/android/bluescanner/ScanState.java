/*
 * Base Parcelable state for scan snapshots: the current ScanPhase and an active flag.
 * writeToParcel writes the phase as a Serializable, then active as one byte. readFromParcel reads
 * them back in that order. Subclasses append their fields after calling super, so this pair always
 * comes first.
 */
package com.milerio.android.bluescanner;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ScanState implements Parcelable
{
	// Fields
	// State
	private ScanPhase phase = ScanPhase.STATE_WAIT;
	// Active
	private boolean active = false;

	protected ScanState()
	{
	}

	protected ScanState(Parcel in)
	{
		// This calls the overridable readFromParcel, so a subclass override runs before the
		// subclass constructor body.
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(phase);
		dest.writeByte((byte) (active ? 1 : 0));
	}

	public void readFromParcel(Parcel in)
	{
		phase = (ScanPhase) in.readSerializable();
		active = in.readByte() != 0;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	// Get viewer state
	public final ScanPhase getPhase()
	{
		return phase;
	}

	// Set viewer state
	public final void setPhase(ScanPhase phase)
	{
		this.phase = phase;
	}

	// Set active
	public final void setActive(boolean active)
	{
		this.active = active;
	}
}
