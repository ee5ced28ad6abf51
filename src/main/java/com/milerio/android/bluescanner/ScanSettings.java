package com.milerio.android.bluescanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.milerio.android.f.ClassNames;

/**
 * Parcelable setup state. writeToParcel and the Parcel constructor must list the fields in the
 * same order with the same widths.
 */
public class ScanSettings implements Parcelable
{
	// Fields
	public static final String STATE_KEY = ClassNames.qualifiedName(ScanSettings.class, "STATE");
	/**
	 * Android looks the creator up by the name CREATOR, so it must stay public and static.
	 */
	public static final Parcelable.Creator CREATOR = new SettingsCreator();

	// State
	private Screen screen = Screen.START;
	// Scan target
	private ScanTarget scanTarget = ScanTarget.NOT_INIT;
	// Connection type
	private ConnectionType connectionType = ConnectionType.NONE;

	// This device is the server
	private boolean server = true;
	
	// Connection: remote name
	private String name;
	// Connection: remote port
	private int port;
	// Use these settings always, without the wizard
	private boolean useAlways = false;
	// Connection: SSL
	private boolean useSsl;
	// Connection: own keystore
	private boolean useCustomKeystore;
	// Connection: keystore location
	private String keystoreLocation;

	/**
	 * Name and port come from resources. The keystore location stays null, and the enums start at START, NOT_INIT
	 * and NONE.
	 */
	public ScanSettings(Context context)
	{
		// Default name
		name = context.getString(DefaultStrings.DEFAULT_NAME);
		// Default port
		port = context.getResources().getInteger(DefaultNumbers.DEFAULT_PORT);
		// Use always
		useAlways = false;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. server and useAlways take one byte each;
	 * useSsl and useCustomKeystore take an int each. Changing one side alone shifts every later field.
	 */
	protected ScanSettings(Parcel in)
	{
		screen = (Screen) in.readSerializable();
		scanTarget = (ScanTarget) in.readSerializable();
		connectionType = (ConnectionType) in.readSerializable();
		server = in.readByte() != 0;
		name = in.readString();
		port = in.readInt();
		useAlways = in.readByte() != 0;
		useSsl = in.readInt() == 1;
		useCustomKeystore = in.readInt() == 1;
		keystoreLocation = in.readString();
	}

	public static ScanSettings fromBundle(Bundle bundle)
	{
		// Reads the key "FIELD_STATE"; a bundle without it gives null.
		return (ScanSettings) bundle.getParcelable("FIELD_STATE");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(screen);
		dest.writeSerializable(scanTarget);
		dest.writeSerializable(connectionType);
		dest.writeByte((byte) (server ? 1 : 0));
		dest.writeString(name);
		dest.writeInt(port);
		dest.writeByte((byte) (useAlways ? 1 : 0));
		// Written as 0 or 1 ints and read back as "== 1"; keep both sides in step.
		dest.writeInt(useSsl ? 1 : 0);
		dest.writeInt(useCustomKeystore ? 1 : 0);
		dest.writeString(keystoreLocation);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Get screen
	 * 
	 * @return Screen
	 */
	public final Screen getScreen()
	{
		return screen;
	}

	public final void setScreen(Screen screen)
	{
		this.screen = screen;
	}
	
	/**
	 * Get scan target
	 * 
	 * @return Scan target
	 */
	public final ScanTarget getScanTarget()
	{
		return scanTarget;
	}
	
	public final void setScanTarget(ScanTarget scanTarget)
	{
		this.scanTarget = scanTarget;
	}

	/**
	 * Get selected connection type
	 * 
	 * @return Connection type
	 */
	public final ConnectionType getConnectionType()
	{
		return connectionType;
	}
	
	/** Set connection type */
	public final void setConnectionType(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	/**
	 * Return whether this device is the server
	 * 
	 * @return true if this device waits for the connection
	 */
	public final boolean isServer()
	{
		return server;
	}

	/**
	 * Set server or client
	 * 
	 * @param server
	 *            Server or client
	 */
	public final void setServer(boolean server)
	{
		this.server = server;
	}

	/**
	 * Get name
	 * 
	 * @return name
	 */
	public final String getName()
	{
		return name;
	}
	
	/**
	 * Set name
	 * 
	 * @param name
	 *            Name of server
	 */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Get port
	 * 
	 * @return port
	 */
	public final int getPort()
	{
		return port;
	}
	
	/**
	 * Set port
	 * 
	 * @param port
	 *            Port
	 */
	public final void setPort(int port)
	{
		this.port = port;
	}
	
	/**
	 * Test whether port is valid
	 * 
	 * @param port
	 *            Port to test
	 * @return true if valid
	 */
	public static boolean isValidPort(int port)
	{
		// Accepts 1 to 65535; 0, negatives and 65536 or more are rejected.
		return (port > 0) && (port <= 0xFFFF);
	}

	/**
	 * Get use always
	 * 
	 * @return true to use these settings always
	 */
	public final boolean isUseAlways()
	{
		return useAlways;
	}
	
	/**
	 * Set whether these settings shall be used always
	 * 
	 * @param useAlways
	 *            Use always or not
	 */
	public final void setUseAlways(boolean useAlways)
	{
		this.useAlways = useAlways;
	}
	
	/**
	 * Get SSL
	 * 
	 * @return true to use SSL
	 */
	public final boolean isUseSsl()
	{
		return useSsl;
	}

	/**
	 * Set SSL
	 * 
	 * @param useSsl
	 *            True to use SSL
	 */
	public final void setUseSsl(boolean useSsl)
	{
		this.useSsl = useSsl;
	}

	/**
	 * Return whether an own keystore is used
	 * 
	 * @return true if an own keystore is used
	 */
	public final boolean isUseCustomKeystore()
	{
		return useCustomKeystore;
	}

	public final void setUseCustomKeystore(boolean useCustomKeystore)
	{
		this.useCustomKeystore = useCustomKeystore;
	}

	public final String getKeystoreLocation()
	{
		return keystoreLocation;
	}

	public final void setKeystoreLocation(String keystoreLocation)
	{
		this.keystoreLocation = keystoreLocation;
	}
}
