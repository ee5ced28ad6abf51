/*
 * Server-side Binder object through which other processes use the reading service. Calls arriving
 * through DataReaderStub are forwarded unchanged to the GetBlueServiceRemote given to the
 * constructor. The class is also a DataReaderCallback: when a remote listener registers, it adds
 * itself as a listener of that service. Each event it then receives is broadcast to all remote
 * callbacks under the callback interface's own method names, which DataReaderClient maps back.
 * Local addListener and removeListener do nothing but log a warning; remote clients register
 * through registerListener.
 */
package com.milerio.getblue.android.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.milerio.getblue.ConnectionState;

final class RemoteCallbackDispatcher extends DataReaderStub implements
        GetBlueService, DataReaderCallback {

    final GetBlueServiceRemote remoteService;

    /**
     * Holds the remote callback binders. RemoteCallbackList drops entries whose process dies, and
     * its broadcasts must not overlap, which is why each event method locks it.
     */
    RemoteCallbackList callbacks = new RemoteCallbackList();

    private GetBlueServiceAbstract delegate;

    public RemoteCallbackDispatcher(GetBlueServiceRemote remoteService) {
        this.remoteService = remoteService;
        this.delegate = remoteService;
    }

    @Override
    public final void onStateChanged(long timestamp, int attempt) {
        synchronized (callbacks) {
            // beginBroadcast takes a snapshot and returns its size. Each item is fetched by index,
            // and finishBroadcast must follow before the next broadcast can begin.
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onProgress(timestamp, attempt);
                } catch (RemoteException e) {
                    // A failing callback, for example one whose process has gone, is logged, and
                    // the loop continues with the rest.
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            // Releases the snapshot; without this the next beginBroadcast fails.
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onStatus(long timestamp, int error, String message) {
        synchronized (callbacks) {
            // onStatus goes out as the remote onMessage, which DataReaderClient turns back into
            // onStatus.
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onMessage(timestamp, error, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onDataSourceEvent(long timestamp, String clientId,
            boolean opened, String message) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onFileOpened(timestamp, clientId, opened, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onDataReceived(long timestamp, byte[] buffer, int offset,
            int length) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onData(timestamp, buffer, offset, length);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onWarning(long timestamp, int type, String message) {
        synchronized (callbacks) {
            // onWarning is sent as the remote onStatus, and onInfo below is sent as onWarning. The
            // client reverses both, so listeners see the original event names.
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onStatus(timestamp, type, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onInfo(long timestamp, int type, String message) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onWarning(timestamp, type, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onDetail(long timestamp, int sequence,
            int count, int error, String message) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                // sequence, count and error fill the recordCount, recordSent and recordToConv
                // positions of onRecord, in that order.
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onRecord(timestamp, sequence, count,
                                    error, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onBluetoothRestarted() {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                // onBluetoothRestarted is sent as onComplete, and onLicenseMessage below is sent
                // as onFinished.
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onComplete();
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onLicenseMessage(String message) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onFinished(message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void onMessage(long timestamp, String message) {
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            for (int j = 0; j < i; j++) {
                // onMessage carries no error code and is sent as onFileName.
                try {
                    ((IDataReaderServiceCallback) callbacks.getBroadcastItem(j))
                            .onFileName(timestamp, message);
                } catch (RemoteException e) {
                    GetBlueServiceRemote.log.error(
                            "Error while sending callback event", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public final void addListener(DataReaderCallback callback) {
        // Local listeners are not supported here: the call only logs a warning and the listener
        // never gets events.
        GetBlueServiceRemote.log.warn("No use registerCallback(Callback cb)");
    }

    @Override
    public final void removeListener(DataReaderCallback callback) {
        GetBlueServiceRemote.log.warn("No use registerCallback(Callback cb)");
    }

    @Override
    public final void registerListener(IDataReaderServiceCallback callback) {
        // A null callback is ignored, with nothing logged.
        if (callback != null) {
            GetBlueServiceRemote.log.info("Callback registered #"
                    + callback.hashCode());
            // Added to the list before subscribing, so events raised once this dispatcher
            // subscribes already reach the new callback.
            callbacks.register(callback);
            // Each registration also subscribes this dispatcher to the service, whose events then
            // reach the remote callbacks through the broadcast methods above.
            delegate.addListener(this);
        }
    }

    @Override
    public final void unregisterListener(IDataReaderServiceCallback callback) {
        if (callback != null) {
            GetBlueServiceRemote.log.info("Callback unregistered #"
                    + callback.hashCode());
            callbacks.unregister(callback);
            // Each unregistration also unsubscribes this dispatcher once, matching the
            // subscription made in registerListener.
            delegate.removeListener(this);
        }
    }

    /**
     * The service requests below are forwarded unchanged to the remote service.
     */
    @Override
    public final long createDatasource(Datasource datasource, DatasourceConfiguration configuration) {
        return delegate.createDatasource(datasource, configuration);
    }

    @Override
    public final boolean openDatasource(long timestamp) {
        return delegate.openDatasource(timestamp);
    }

    @Override
    public final boolean sendData(long timestamp, byte[] buffer, int offset,
            int length) {
        return delegate.sendData(timestamp, buffer, offset, length);
    }

    @Override
    public final boolean closeDatasource(long timestamp, boolean disconnect) {
        return delegate.closeDatasource(timestamp, disconnect);
    }

    @Override
    public final boolean configureDatasource(long timestamp,
            DatasourceConfiguration configuration) {
        return delegate.configureDatasource(timestamp, configuration);
    }

    @Override
    public final Datasource[] getDatasources() {
        return delegate.getDatasources();
    }

    @Override
    public final String[] getClientIds(long timestamp) {
        return delegate.getClientIds(timestamp);
    }

    @Override
    public final boolean applyLicenseKey(String licenseKey) {
        return delegate.applyLicenseKey(licenseKey);
    }

    @Override
    public final long getConnectionCode(long timestamp) {
        // The raw code is passed through; DataReaderClient turns it into a ConnectionState on the
        // calling side.
        return delegate.getConnectionCode(timestamp);
    }

    @Override
    public final ConnectionState getDatasourceStatus(long timestamp) {
        return delegate.getDatasourceStatus(timestamp);
    }

    @Override
    public final void setBluetoothName(String bluetoothName) {
        delegate.setBluetoothName(bluetoothName);
    }
}
