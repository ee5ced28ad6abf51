/*
 * Keeps one process-wide device manager whose data source is rebuilt from DeviceSettings each time
 * an activity attaches. attach cancels any pending shutdown, reads the connection type and its
 * settings, builds the matching TCP, WebSocket or Bluetooth data source, and then reloads the
 * device. closeServiceConnection2 does not close at once: it records the time and posts a delayed
 * message to ShutdownHandler, which disposes the instance once shutdownDelay has passed with no
 * new attach. disposeInstance closes through the superclass right away and drops the singleton.
 */
package com.milerio.android.bluescanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.milerio.android.bluescanner.webview.DeviceIds;
import com.milerio.android.getblue.device.BluetoothDevice;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.getblue.android.connection.BluetoothConnection;
import com.milerio.getblue.android.connection.TcpEndpointConnection;
import com.milerio.getblue.android.connection.TcpExtendedConnection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.util.Locale;

public final class GetBlueDeviceManager extends BluetoothDevice {

	private static Logger log = LoggerFactory.getLogger("GetBlueDeviceInteraction");

	/**
	 * Monitor for attach, so that creating and configuring the singleton happen one caller at a
	 * time.
	 */
	private static final Object lock = "lock";

	// singleton instance
	private static GetBlueDeviceManager instance= null;
 
	/**
	 * Data source built by the latest attach and returned by getConfiguredDataSource; it is null
	 * for LOCAL.
	 */
	private Datasource service;

	/**
	 * Name reported by the last connect event; a disconnect event sets it back to null.
	 */
	private String sessionName;

	/**
	 * Application context of the latest attaching activity, used for the device ids and the
	 * package version code.
	 */
	private static Context appContext;

	/**
	 * Set by closeServiceConnection2 and reset to 0 by attach; ShutdownHandler compares the
	 * current time against this plus shutdownDelay.
	 */
	long lastActivityTime;

	/**
	 * Milliseconds derived from the service timeout in seconds, for example 30 becomes 30000.
	 */
	long shutdownDelay;

	private final Handler shutdownHandler = new ShutdownHandler(this);

	/**
	 * Returns the singleton after reconfiguring it for the current settings; every call rebuilds
	 * the data source, even when the instance already exists.
	 */
	public static GetBlueDeviceManager attach(final Activity activity) {
	    synchronized (lock) {
	        appContext = activity.getApplicationContext();
			log.info("--> getInstance() activity:" + activity);
			if (activity == null) {
				throw new NullPointerException("Parameter 'activity' must not be null!");
			}
			// Created only on the first attach; later calls reuse and reconfigure the same object.
			if (instance == null) {
				instance = new GetBlueDeviceManager((GetBlueDeviceApplication) activity.getApplication());
			}
			log.info("--- getInstance() calling attachedBy() instance:" + instance);
			log.info("--> attachedBy() activity:" + activity);
			final DeviceSettings prefs = new DeviceSettings(activity);
			// Both resets cancel a shutdown that is already scheduled. If message 1 stayed queued,
			// ShutdownHandler would compare the current time against 0 + delay and dispose the
			// instance at once.
			instance.lastActivityTime = 0;
			instance.shutdownDelay = prefs.getServiceTimeout() * 1000;
			instance.shutdownHandler.removeMessages(1);
			log.info("--- configuring ServiceType");
			// getConnectionType syncs with the device mode first, so OFFICE mode always arrives
			// here as OFFICE_ADDIN.
			final ConnectionType2 serviceType = prefs.getConnectionType();
			switch (serviceType) {
				case TCP_SERVER: {
					final TcpEndpointConnection tcpDevice = new TcpEndpointConnection();
					tcpDevice.setName(serviceType.name());
					tcpDevice.setPort(prefs.getTcpPort());
					tcpDevice.setServer(true);
					instance.service = tcpDevice;
					break;
				}

				case TCP_CLIENT: {
					final TcpEndpointConnection tcpDevice = new TcpEndpointConnection();
					tcpDevice.setName(serviceType.name());
					tcpDevice.setAddress(prefs.getHostName());
					tcpDevice.setPort(prefs.getTcpPort());
					tcpDevice.setServer(false);
					instance.service = tcpDevice;
					break;
				}

				case WEBSOCKET_CLIENT:
				// WebSocket client and Office Add-In share this setup; only strict host differs,
				// and it is true for OFFICE_ADDIN.
				case OFFICE_ADDIN: {
					final TcpExtendedConnection webSocketDevice = new TcpExtendedConnection();
					webSocketDevice.setAddress(prefs.getHostName());
					webSocketDevice.setName(serviceType.name());
					webSocketDevice.setPort(prefs.getTcpPort());
					webSocketDevice.setServer(false);
					webSocketDevice.setEncrypted(prefs.isUseSsl());
					webSocketDevice.setAuthenticated(prefs.isUseCustomKeystore());
					webSocketDevice.setCertificatePath(prefs.getCustomKeystoreLocation());
					webSocketDevice.setStrictHost(serviceType == ConnectionType2.OFFICE_ADDIN);
					webSocketDevice.setCaPath(DeviceIds.getDeviceId(appContext));
					webSocketDevice.setClientCertPath(DeviceIds.getHashedId(appContext));
					webSocketDevice.setUsername(Locale.getDefault().getDisplayLanguage());
					try {
						// If reading the version code throws, the password falls back to "N/A" and
						// attach still completes.
						webSocketDevice.setPassword("" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode);
					}
					catch (final Exception e) {
						webSocketDevice.setPassword("N/A");
					}
					instance.service = webSocketDevice;
					break;
				}

				case WEBSOCKET_SERVER: {
					final TcpExtendedConnection webSocketDevice = new TcpExtendedConnection();
					webSocketDevice.setName(serviceType.name());
					webSocketDevice.setPort(prefs.getTcpPort());
					webSocketDevice.setServer(true);
					instance.service = webSocketDevice;
					break;
				}

				// Local input has no remote data source, so service stays null.
				case LOCAL: {
					instance.service = null;
					log.error("Error: Invalid device type: %s", serviceType.name());
					break;
				}

				// BLUETOOTH is the only enum value without its own case, so it is the one that
				// reaches here; it starts a server under the resource service name.
				default: {
					final BluetoothConnection btDevice = new BluetoothConnection();
					btDevice.setName(serviceType.name());
					btDevice.startServer(activity.getString(R.string.bluetooth_service_name));
					instance.service = btDevice;
					break;
				}
			}
			log.info("--- before reloadDevice()");
			// Runs after service has been assigned for this attach.
			instance.reloadDevice2();
			log.info("--- after reloadDevice()");
			log.info("<-- attachedBy()");
	    }
		log.info("<-- getInstance()");
		return instance;
	}

	/**
	 * closes connection to service and clears reference to connection
	 */
	public static void disposeInstance() {
		// Closes through the superclass immediately, skipping the delayed shutdown; the next
		// attach creates a new instance.
		if (instance != null) {
			log.info("--- getInstance() disposing instance");
			instance.closeServiceConnectionOfSuper();
			instance = null;
		}
	}

	private GetBlueDeviceManager(final GetBlueDeviceApplication application) {
		super(application, (byte) 0);
	}

	@Override
	public final void closeServiceConnection2() {
		this.lastActivityTime = System.currentTimeMillis();
		this.shutdownHandler.sendEmptyMessageDelayed(1, this.shutdownDelay);
		Log.i("GetBlueDeviceSingleton", "Scheduled service shutdown in " + this.shutdownDelay + " ms");
	}

	@Override
	public final void onDataSourceEvent(final long time, final String name, final boolean connected, final String details) {
		super.onDataSourceEvent(time, name, connected, details);
		this.sessionName = connected ? name : null;
	}

	public final String getConnectionDetail() {
		return this.sessionName;
	}

	@Override
	public final Datasource getConfiguredDataSource() {
		return this.service;
	}

	// Closes immediately, bypassing the delayed shutdown of this class
	private void closeServiceConnectionOfSuper() {
		super.closeServiceConnection2();
	}
}
