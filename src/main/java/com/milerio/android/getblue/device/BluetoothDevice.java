/*
 * Keeps one stored Bluetooth datasource running inside a bound GetBlue service and passes its
 * events on to registered DeviceCallback listeners. getServiceConnection binds or unbinds
 * according to the stored preferences. Once the binding reports CONNECTED, onStateChanged attaches
 * serviceObserver and reloadDevice matches the service's datasources against the stored one,
 * keeping its creation time in dataSourceId. The DataReaderCallback handlers mostly drop events
 * for other creation times before fanning out, and every state move goes through changeState,
 * where SUSPENDED blocks most transitions.
 */
package com.milerio.android.getblue.device;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.ConnectionState;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.android.service.DataReaderCallback;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.android.service.DatasourceConfiguration;
import com.milerio.getblue.android.service.GetBlueService;
import com.milerio.getblue.android.service.GetBlueServiceConnection;
import com.milerio.getblue.android.service.GetBlueServiceHandler;
import com.milerio.getblue.android.service.StateListener;

import java.util.ArrayList;

public class BluetoothDevice implements StateListener, DataReaderCallback {
    private static Logger logger = LoggerFactory.getLogger("Example BluetoothDevice");

    /**
     * Built with this object in both constructor slots and held final, so removeListener in
     * releaseServiceConnection gets the same instance that onStateChanged added to the service.
     */
    private final GetBlueServiceHandler serviceObserver = new GetBlueServiceHandler(this, this);

    private GetBlueDeviceApplication application;

    /**
     * Raw list of DeviceCallback entries, cast back on each dispatch; registerCallback keeps the
     * entries unique, and every dispatch loop runs in registration order.
     */
    private ArrayList callbacks = new ArrayList(2);

    private DevicePreferences preferences;

    /**
     * Null while no binding is wanted or after an open attempt threw; getServiceConnection creates
     * it lazily and the release paths reset it to null.
     */
    private GetBlueServiceConnection serviceConnection = null;

    // Machinery data...
    private int connectionCode;

    private Datasource dataSource;
    /**
     * Creation time of the datasource inside the service, used as its id; it is -1 until
     * reloadDevice sets it, so every id-checked event is dropped before then.
     */
    private long dataSourceId;
    private DeviceState state;
    /**
     * Millisecond stamp of the first failed status or disconnect, 0 while no failure is pending;
     * updateSuspendTime never changes a negative value.
     */
    private long suspendTime;

    public BluetoothDevice(final GetBlueDeviceApplication appState) {
        this(appState, (byte) 0);
    }

    /**
     * Starts UNCONFIGURED with no datasource, then calls getServiceConnection at once, which may
     * move to SUSPENDED or NO_AVAILABLE and begin binding, depending on the stored preferences.
     */
    public BluetoothDevice(final GetBlueDeviceApplication appState, final byte flag) {
        application = appState;
        preferences = new DevicePreferences(appState);

        connectionCode = 0;
        dataSource = null;
        dataSourceId = -1;
        state = DeviceState.UNCONFIGURED;
        suspendTime = 0;

        getServiceConnection();
    }

    /**
     * Returns false and keeps the stamp when it is negative; otherwise stores 0 when initialized
     * is true, which clears the failure clock, or the current time when false, which starts it.
     */
    private boolean updateSuspendTime(final boolean initialized) {
        boolean updated;
        if (suspendTime < 0) {
            updated = false;
        } else {
            suspendTime = initialized ? 0 : System.currentTimeMillis();
            updated = true;
        }
        return updated;
    }

    protected Datasource getConfiguredDataSource() {
        return preferences.getBluetoothDataSource();
    }

    /**
     * Returns the service only when a binding already exists and is connected. With no stored
     * datasource nothing happens; with the device disabled the state moves to SUSPENDED and any
     * live binding is released; otherwise the binding is created if needed, NO_AVAILABLE is
     * reported and opening starts, returning null so the service reaches this object later through
     * onStateChanged(CONNECTED).
     */
    private GetBlueService getServiceConnection() {
        GetBlueService service = null;

        final Datasource preferenceDevice = getConfiguredDataSource();
        if (preferenceDevice == null) {
            logger.debug("device unconfigured");
        } else if (preferences.isBluetoothDeviceEnabled() == false) {
            logger.debug("device suspended");
            changeState(DeviceState.SUSPENDED, "getServiceConnection");
            dataSource = preferenceDevice;

            if ((serviceConnection != null) && serviceConnection.isConnected()) {
                releaseServiceConnection();
                serviceConnection = null;
            }
        } else {
            if (serviceConnection == null) {
                serviceConnection = new GetBlueServiceConnection(application,
                        application.getServiceConfig());
                // Registers this object as the StateListener, so onStateChanged(ConnectionState)
                // hears when the binding completes.
                serviceConnection.setListener(this);
            } else if (serviceConnection.isConnected()) {
                return serviceConnection.getService();
            }

            try {
                logger.debug("service connection not available");
                // Reported before opening so callbacks see the pending binding; for a SUSPENDED
                // device changeState ignores it.
                changeState(DeviceState.NO_AVAILABLE, "getServiceConnection");

                // Recreate connection... service connection request
                serviceConnection.openConnection();
            } catch (final Exception ex) {
                logger.fatal("Impossible to open the service connection", ex);
                // Dropping the binding that failed to open makes the next call build a new one
                // instead of reusing this instance.
                serviceConnection = null;
            }
        }
        return service;
    }

    /**
     * Releases the binding and reports NO_AVAILABLE; with no binding it does nothing and sends no
     * notification.
     */
    public void closeServiceConnection() {
        logger.debug("BluetoothDevice.closeServiceConnection");

        if (serviceConnection != null) {
            // Assigned directly first so changeState no longer sees SUSPENDED and its guard cannot
            // hold back the NO_AVAILABLE notification.
            state = DeviceState.NO_AVAILABLE;
            changeState(state, "closeServiceConnection");

            releaseServiceConnection();
            serviceConnection = null;
        }
    }

    public void closeServiceConnection2() {
        // Same behaviour as closeServiceConnection.
        closeServiceConnection();
    }

    public boolean reloadDevice2() {
        // Same behaviour and result as reloadDevice.
        return reloadDevice();
    }

    // -----------------------------------------------------------------------------------------
    // StateListener event handler
    // -----------------------------------------------------------------------------------------

    @Override
    public final void onStateChanged(final ConnectionState newState) {
        logger.debug("BluetoothDevice.onServiceStateChanged " + newState);

        // Update the service binder connection
        if (serviceConnection != null) {
            // Only CONNECTED is acted on: the observer is attached, then reloadDevice runs, and
            // getServiceConnection now returns the connected service so the reload can proceed.
            switch (newState) {
                case CONNECTED:
                    serviceConnection.getService().addListener(serviceObserver);
                    reloadDevice();
                    break;
            }
        }
    }

    /**
     * A true argument stores the device as enabled, clears the failure stamp and opens the
     * datasource. False closes it, stores the device as disabled and calls getServiceConnection,
     * which then moves to SUSPENDED and releases the binding; onInfo's auto-suspend takes this
     * false path.
     */
    public final void setSuspended(final boolean isSuspended) {
        if (isSuspended) {
            preferences.setBluetoothDeviceEnabled(true);
            updateSuspendTime(true);
            openConnection();
        } else {
            closeConnection();
            preferences.setBluetoothDeviceEnabled(false);
            getServiceConnection();
        }
    }

    public final DeviceState getState() {
        return state;
    }

    // -----------------------------------------------------------------------------------------
    // Callback registration
    // -----------------------------------------------------------------------------------------

    public final boolean registerCallback(final DeviceCallback callback) {
        // A callback already listed is rejected. For a new one, changeState rebroadcasts the
        // current state to every registered callback, so the newcomer learns it at once; a
        // SUSPENDED state passes the guard because it is the same state.
        boolean register;
        if (callbacks.contains(callback)) {
            register = false;
        } else {
            logger.debug("BluetoothDevice.registerCallback " + callback + " "
                    + callbacks.size());

            callbacks.add(callback);
            changeState(state, "registerCallback");
            register = true;
        }
        return register;
    }

    public final boolean unregisterCallback(final DeviceCallback callback) {
        // Null returns false without touching the list; otherwise the result says whether the
        // callback was listed.
        boolean unregister = false;
        if (callback != null) {
            unregister = callbacks.remove(callback);
            logger.debug("BluetoothDevice.unregisterCallback " + callback + " "
                    + unregister);
        }
        return unregister;
    }

    public final boolean enableBluetooth() {
        boolean enabled = false;

        final GetBlueService service = getServiceConnection();
        // Null also on the call that only starts binding, so the result is false until the service
        // is connected.
        if (service == null) {
            logger.warn("Service no available");
        } else {
            enabled = service.applyLicenseKey("Bluetooth");
        }
        return enabled;
    }

    /**
     * Sends the whole array to the current dataSourceId and returns false when no service is
     * bound; with a bound service a null array throws on aData.length.
     */
    public final boolean sendData(final byte[] aData) {
        boolean send = false;

        final GetBlueService service = getServiceConnection();
        if (service == null) {
            logger.warn("Service no available");
        } else {
            send = service.sendData(dataSourceId, aData, 0, aData.length);
        }
        return send;
    }

    /**
     * Allowed only from DISCONNECTED or SUSPENDED. The state is set to DISCONNECTED directly,
     * without notifying callbacks, which also lifts the SUSPENDED guard in changeState; the result
     * is false when no service is bound or the service refuses.
     */
    public final boolean openConnection() {
        boolean open = false;

        final DeviceState deviceState = state;
        if ((deviceState != DeviceState.DISCONNECTED)
                && (deviceState != DeviceState.SUSPENDED)) {
            logger.warn("Connection not closed: " + deviceState);
        } else {
            connectionCode = 0;
            state = DeviceState.DISCONNECTED;

            final GetBlueService service = getServiceConnection();
            if (service != null) {
                open = service.openDatasource(dataSourceId);
                if (open == false) {
                    logger.warn("Failed open connection by service");
                }
            }
        }
        return open;
    }

    /**
     * Acts only when CONNECTED and does not change the state itself; handlers such as onInfo move
     * it to DISCONNECTED. Here closeDatasource gets false, unlike the true passed for unwanted
     * datasources in reloadDevice.
     */
    public final boolean closeConnection() {
        boolean close = false;

        final DeviceState deviceState = state;
        if ((deviceState != null) && (deviceState == DeviceState.CONNECTED)) {
            connectionCode = 0;

            final GetBlueService service = getServiceConnection();
            if (service != null) {
                close = service.closeDatasource(dataSourceId, false);
                if (close == false) {
                    logger.warn("Failed close connection by service");
                }
            }
        } else {
            logger.warn("Connection no opened: " + deviceState);
        }
        return close;
    }

    /**
     * Matches the bound service against the stored datasource. Returns true on the unconfigured
     * and newly created paths only; reusing an existing service datasource returns false, as does
     * a call with no bound service.
     */
    public final boolean reloadDevice() {
        logger.info("--> reloadDevice()");

        boolean reloaded = false;
        logger.info("--- before getServiceConnection()");
        final GetBlueService service = getServiceConnection();
        logger.info("--- after getServiceConnection()");

        if (service == null) {
            reloaded = false;
        } else {
            logger.info("reloadDevice");

            final DatasourceConfiguration deviceSettings = preferences.getDataConfiguration();
            final Datasource preferenceDevice = getConfiguredDataSource();

            // No stored datasource: the binding is released and the device reported UNCONFIGURED,
            // which counts as a successful reload.
            if (preferenceDevice == null) {
                logger.info("--- closeServiceConnection()");
                releaseServiceConnection();
                serviceConnection = null;

                changeState(DeviceState.UNCONFIGURED, "reloadDevice");

                reloaded = true;
            } else {
                final Datasource[] deviceList = service.getDatasources();
                Datasource serviceDevice = null;
                // Keeps the first service datasource equal to the stored one and closes every
                // other entry, including later equal copies. Example: with the service list [A, P,
                // P] and stored P, A is closed, the first P kept and the last P closed.
                for (int i = 0; (deviceList != null) && (i < deviceList.length); i++) {
                    if ((serviceDevice == null)
                            && deviceList[i].equals(preferenceDevice)) {
                        serviceDevice = deviceList[i];
                    } else {
                        logger.error("removing unwanted datasource " + deviceList[i]);
                        service.closeDatasource(deviceList[i].getCreationTime(), true);
                    }
                }

                // No match: a new datasource is created from the stored one with the current
                // settings, its returned id becomes dataSourceId and it is opened.
                if (serviceDevice == null) {
                    dataSource = preferenceDevice;
                    dataSourceId = service.createDatasource(preferenceDevice,
                            deviceSettings);
                    logger.debug("Created new device #" + dataSourceId);
                    service.openDatasource(dataSourceId);
                    reloaded = true;
                } else {
                    // The service entry is reused, its creation time becomes the id and the
                    // current settings are applied to it.
                    dataSource = serviceDevice;
                    dataSourceId = serviceDevice.getCreationTime();
                    service.configureDatasource(dataSourceId, deviceSettings);
                    logger.debug("Update device #" + dataSourceId);

                    final ConnectionState currentStatus = service.getDatasourceStatus(dataSourceId);

                    // No status or DISCONNECTED means the datasource is opened now. Otherwise the
                    // service state is mirrored, and when CONNECTED each known client id is
                    // replayed through onDataSourceEvent as connected, so callbacks catch up with
                    // clients present before this reload.
                    if ((currentStatus == null)
                            || (currentStatus == ConnectionState.DISCONNECTED)) {
                        // The connection was not yet open... do it now!
                        service.openDatasource(dataSourceId);
                    } else {
                        changeState(DeviceState.fromServiceState(currentStatus), "reloadDevice");

                        final String[] clientList;
                        if (currentStatus == ConnectionState.CONNECTED) {
                            clientList = service.getClientIds(dataSourceId);
                        } else {
                            clientList = null;
                        }

                        for (int i = 0; (clientList != null) && (i < clientList.length); i++) {
                            this.onDataSourceEvent(dataSourceId, clientList[i], true, null);
                        }
                    }
                }
            }

            // Only a true result clears the failure stamp.
            if (reloaded) {
                updateSuspendTime(true);
            }

            logger.info("<-- reloadDevice()");
        }

        return reloaded;
    }

    /**
     * Detaches serviceObserver before closing the binding, then nulls the field; returns false
     * when there was nothing to release.
     */
    private boolean releaseServiceConnection() {
        boolean close = true;

        if (serviceConnection == null) {
            close = false;
        } else {
            final GetBlueService service = serviceConnection.getService();
            if (service != null) {
                service.removeListener(serviceObserver);
            }

            serviceConnection.closeConnection(true);
            serviceConnection = null;
        }
        return close;
    }

    /**
     * While SUSPENDED, only CONNECTING or SUSPENDED may replace it. Any accepted change, including
     * one to the same state, goes to every callback with the current dataSource, and the result
     * tells whether it applied.
     */
    private boolean changeState(final DeviceState newState, final String message) {
        boolean changed = false;

        if ((state == DeviceState.SUSPENDED)
                && (newState != DeviceState.CONNECTING)
                && (newState != DeviceState.SUSPENDED)) {
            // The device was suspended from user selection: conditional state change.
            logger.debug("No change state for suspended device");
        } else {
            // Unconditional state change.
            state = newState;
            changed = true;

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onStateChanged(dataSource, newState,
                        message);
            }
        }
        return changed;
    }

    // -----------------------------------------------------------------------------------------
    // DataReaderCallback event handler
    // -----------------------------------------------------------------------------------------

    @Override
    public final void onStateChanged(final long creationTime, final int code) {
        // Like the other id-checked handlers, this drops events whose creationTime differs from
        // dataSourceId. Code 1 clears connectionCode and moves to CONNECTING, which even a
        // SUSPENDED device accepts; every code is forwarded.
        if (dataSourceId != creationTime) {
            logger.warn("Event onConnecting from unknown datasource ");
        } else {
            logger.debug("Event onConnecting");

            if (code == 1) {
                connectionCode = 0;
                changeState(DeviceState.CONNECTING, "onConnecting");
            }

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onStateChanged(creationTime, code);
            }
        }
    }

    @Override
    public final void onStatus(final long creationTime, final int code, final String message) {
        if (dataSourceId != creationTime) {
            logger.warn("Event onConnect from unknown datasource ");
        } else {
            logger.debug("Event onConnect");

            // Code 0 clears the failure stamp and moves to CONNECTED; any other code starts the
            // failure clock only when it is not running, so the stamp keeps the time of the first
            // failure.
            connectionCode = code;
            if (code == 0) {
                updateSuspendTime(true);
                changeState(DeviceState.CONNECTED, "onConnected");
            } else if (suspendTime == 0) {
                updateSuspendTime(false);
            }

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onStatus(creationTime, code, message);
            }
        }
    }

    @Override
    public void onDataSourceEvent(final long creationTime, final String clientId,
            final boolean connected, final String address) {
        // Also called from reloadDevice to replay clients already connected, with a null address.
        if (dataSourceId != creationTime) {
            logger.warn("Event onClientConnection from unknown datasource ");
        } else {
            logger.debug("Event onClientConnection");

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onDataSourceEvent(creationTime,
                        clientId, connected, address);
            }
        }
    }

    @Override
    public final void onDataReceived(final long creationTime, final byte[] data,
            final int start, final int length) {
        // Data is passed on as received, with the same start and length, to every callback.
        if (dataSourceId != creationTime) {
            logger.warn("Event onDataReceived from unknown datasource ");
        } else {
            logger.debug("Event onDataReceived");

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onDataReceived(creationTime, data, start,
                        length);
            }
        }
    }

    @Override
    public final void onWarning(final long creationTime, final int warningCode,
            final String message) {
        if (dataSourceId != creationTime) {
            logger.warn("Event onDataSent from unknown datasource ");
        } else {
            logger.debug("Event onDataSent");

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onWarning(creationTime, warningCode, message);
            }
        }
    }

    @Override
    public final void onInfo(final long creationTime, final int code, final String errorMessage) {
        if (dataSourceId != creationTime) {
            logger.warn("Event onDisconnected from unknown datasource ");
        } else {
            logger.debug("Event onDisconnected");

            // This event's code replaces connectionCode only while it holds CONNECTION_OPEN_FAIL;
            // any other stored code is kept.
            if (connectionCode == GetBlueException.CONNECTION_OPEN_FAIL) {
                connectionCode = code;
            }

            // For a SUSPENDED device changeState ignores this.
            changeState(DeviceState.DISCONNECTED, "onDisconnected");

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onInfo(creationTime, code, errorMessage);
            }
        }

        // Suspend the device when it stayed unconnected longer than the configured timeout
        if (code == GetBlueException.CONNECTION_FAILED && dataSourceId == creationTime) {
            final long currentTime = System.currentTimeMillis();
            // The preference is in seconds. With 30 and now = 100000 ms, the threshold is 70000. A
            // stamp at 60000 expires, a stamp at 80000 stays, and only 0 is stamped to now.
            final long timeout = currentTime - preferences.getBluetoothDeviceTimeout() * 1000;

            // An expired stamp goes through setSuspended(false), which closes the connection,
            // stores the device as disabled and releases the binding.
            if ((suspendTime > 0) && (suspendTime < timeout)) {
                logger.warn("Auto-suspend timeout expired: " + (timeout - suspendTime));

                setSuspended(false);
            } else if (suspendTime == 0) {
                updateSuspendTime(false);
            }
        }
    }

    @Override
    public final void onDetail(final long creationTime, final int code, final int detail1,
            final int detail2, final String message) {
        if (dataSourceId != creationTime) {
            logger.warn("Event onDataForwarded from unknown datasource ");
        } else {
            logger.debug("Event onDataForwarded");

            for (int i = 0; i < callbacks.size(); i++) {
                ((DeviceCallback) callbacks.get(i)).onDetail(creationTime, code, detail1,
                        detail2, message);
            }
        }
    }

    @Override
    public final void onBluetoothRestarted() {
        // Service-wide notices carry no datasource id, so they skip the id check and go straight
        // to every callback.
        for (int i = 0; i < callbacks.size(); i++) {
            ((DeviceCallback) callbacks.get(i)).onBluetoothRestarted();
        }
    }

    @Override
    public final void onLicenseMessage(final String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DeviceCallback) callbacks.get(i)).onLicenseMessage(message);
        }
    }

    @Override
    public final void onMessage(final long creationTime, final String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DeviceCallback) callbacks.get(i)).onMessage(creationTime, message);
        }
    }
}
