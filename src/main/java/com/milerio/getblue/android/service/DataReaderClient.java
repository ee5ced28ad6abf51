/*
 * Client-side wrapper that lets a caller use the reading service through the GetBlueService
 * methods, whether the service runs in this process or behind a Binder proxy. Requests go to the
 * DataReaderInterface chosen in the constructor. Any failure, including a null service, is caught
 * as Throwable and becomes a log line plus a default result of -1, false or null. Events come back
 * through the inherited callback methods and are handed to the single DataReaderCallback stored by
 * addListener. Until addListener runs, incoming events are dropped.
 */
package com.milerio.getblue.android.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.milerio.getblue.ConnectionState;

final class DataReaderClient extends IDataReaderServiceCallbackStub implements
        GetBlueService {

    /**
     * Either the in-process service object or a proxy over the binder. It is null when the
     * constructor got a null binder, and then each call fails inside its try block and returns its
     * default.
     */
    private DataReaderInterface service;

    /**
     * The only listener: a second addListener replaces the first rather than adding to it.
     */
    private DataReaderCallback callback;

    public DataReaderClient(IBinder binder) {
        if (binder == null) {
            service = null;
        } else {
            /*
             * Use the local implementation when the binder lives in this
             * process, otherwise wrap it in a DataReaderServiceProxy.
             */
            IInterface iface = binder
                    .queryLocalInterface("com.milerio.getblue.android.service.IDataReaderService");
            if (iface != null && iface instanceof DataReaderInterface) {
                service = (DataReaderInterface) iface;
            } else {
                service = new DataReaderServiceProxy(binder);
            }
        }
    }

    @Override
    public final void addListener(DataReaderCallback callback) {
        try {
            // Set before the remote call, so it stays set even if registration throws.
            this.callback = callback;
            service.registerListener(this);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in registerCallback", e);
        }
    }

    @Override
    public final void removeListener(DataReaderCallback callback) {
        try {
            // The argument is ignored: the stored listener is cleared whatever is passed, and this
            // object is unregistered from the service.
            this.callback = null;
            service.unregisterListener(this);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in unregisterCallback", e);
        }
    }

    @Override
    public final void onProgress(long timestamp, int progress) {
        if (callback != null) {
            callback.onStateChanged(timestamp, progress);
        }
    }

    /**
     * The service's onMessage carries an error code and text and reaches the listener as onStatus.
     */
    @Override
    public final void onMessage(long timestamp, int error, String errorMsg) {
        if (callback != null) {
            callback.onStatus(timestamp, error, errorMsg);
        }
    }

    @Override
    public final void onFileOpened(long timestamp, String filename,
            boolean opened, String message) {
        if (callback != null) {
            callback.onDataSourceEvent(timestamp, filename, opened, message);
        }
    }

    /**
     * The service's onWarning goes to onInfo, and its onStatus below goes to onWarning.
     * RemoteCallbackDispatcher sends onInfo as onWarning and onWarning as onStatus, so each event
     * reaches the listener under the name it was raised with.
     */
    @Override
    public final void onWarning(long timestamp, int code, String message) {
        if (callback != null) {
            callback.onInfo(timestamp, code, message);
        }
    }

    @Override
    public final void onData(long timestamp, byte[] buffer, int offset,
            int length) {
        if (callback != null) {
            callback.onDataReceived(timestamp, buffer, offset, length);
        }
    }

    @Override
    public final void onStatus(long timestamp, int code, String message) {
        if (callback != null) {
            callback.onWarning(timestamp, code, message);
        }
    }

    /**
     * The three record counters pass through in order as sequence, count and error.
     */
    @Override
    public final void onRecord(long timestamp, int recordCount,
            int recordSent, int recordToConv, String message) {
        if (callback != null) {
            callback.onDetail(timestamp, recordCount, recordSent, recordToConv,
                    message);
        }
    }

    /**
     * onComplete maps to onBluetoothRestarted and onFinished below maps to onLicenseMessage,
     * reversing the names RemoteCallbackDispatcher sends.
     */
    @Override
    public final void onComplete() {
        if (callback != null) {
            callback.onBluetoothRestarted();
        }
    }

    @Override
    public final void onFinished(String message) {
        if (callback != null) {
            callback.onLicenseMessage(message);
        }
    }

    @Override
    public final void onFileName(long timestamp, String filename) {
        if (callback != null) {
            callback.onMessage(timestamp, filename);
        }
    }

    @Override
    public final long createDatasource(Datasource datasource,
            DatasourceConfiguration configuration) {
        // -1 is returned when the remote call throws; a negative id from the service is also
        // passed through unchanged.
        long timestamp = -1;
        try {
            timestamp = service.createDatasource(datasource, configuration);
            // Only a non-negative id is stamped on the caller's Datasource. For example, a result
            // of 7 sets creation time 7, while -1 leaves it untouched.
            if (timestamp >= 0) {
                datasource.setCreationTime(timestamp);
            }
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error(
                    "Error in creating datasource " + datasource, e);
        }
        return timestamp;
    }

    @Override
    public final boolean openDatasource(long timestamp) {
        // false both when the service refuses and when the call throws, so callers cannot tell the
        // two apart.
        boolean result = false;
        try {
            result = service.openDatasource(timestamp);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error(
                    "Error in opening datasource " + timestamp, e);
        }
        return result;
    }

    @Override
    public final boolean sendData(long timestamp, byte[] buffer, int offset, int length) {
        boolean result = false;
        try {
            result = service.sendData(timestamp, buffer, offset, length);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in sending data to datasource "
                    + timestamp, e);
        }
        return result;
    }

    @Override
    public final boolean closeDatasource(long timestamp, boolean disconnect) {
        boolean result = false;
        try {
            result = service.closeDatasource(timestamp, disconnect);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error(
                    "Error in closing datasource " + timestamp, e);
        }
        return result;
    }

    @Override
    public final boolean configureDatasource(long timestamp,
            DatasourceConfiguration configuration) {
        boolean result = false;
        try {
            result = service.configureDatasource(timestamp, configuration);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in configuring datasource "
                    + timestamp, e);
        }
        return result;
    }

    @Override
    public final boolean applyLicenseKey(String licenseKey) {
        boolean result = false;
        try {
            result = service.applyLicenseKey(licenseKey);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in restarting bluetooth", e);
        }
        return result;
    }

    @Override
    public final ConnectionState getDatasourceStatus(long timestamp) {
        // Stays null when the call fails or the service returns a negative code.
        ConnectionState result = null;
        try {
            long code = service.getConnectionCode(timestamp);
            // Order matters: 1 and 2 are tested before the general code > 0 test, or they would
            // read as CONNECTED. For example, 3 maps to CONNECTED, 0 to DISCONNECTED, and -1
            // leaves null.
            if (code == 1) {
                result = ConnectionState.CONNECTING;
            } else if (code == 2) {
                result = ConnectionState.DISCONNECTING;
            } else if (code == 0) {
                result = ConnectionState.DISCONNECTED;
            } else if (code > 0) {
                result = ConnectionState.CONNECTED;
            }
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in connectionState datasource "
                    + timestamp, e);
        }
        return result;
    }

    @Override
    public final Datasource[] getDatasources() {
        // Returns null on failure, so callers must check before iterating.
        try {
            return service.getDatasources();
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in getting datasources", e);
        }
        return null;
    }

    @Override
    public final String[] getClientIds(long timestamp) {
        try {
            return service.getClientIds(timestamp);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in getting clients datasource "
                    + timestamp, e);
        }
        return null;
    }

    @Override
    public final void setBluetoothName(String bluetoothName) {
        try {
            service.setBluetoothName(bluetoothName);
        } catch (Throwable e) {
            GetBlueServiceRemote.log.error("Error in setting license key", e);
        }
    }
}
