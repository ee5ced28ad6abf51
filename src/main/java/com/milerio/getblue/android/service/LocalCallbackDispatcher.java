/*
 * In-process counterpart of RemoteCallbackDispatcher: it exposes the GetBlueService methods to
 * callers in the same process and acts as a DataReaderCallback that repeats each event to its own
 * listener list. Every service request is passed straight to the GetBlueServiceLocal given to the
 * constructor. Adding or removing a listener updates both the local list and that service. Events
 * are delivered synchronously on the calling thread, in registration order, with no locking around
 * the list.
 */
package com.milerio.getblue.android.service;

import android.os.Binder;

import com.milerio.getblue.ConnectionState;

import java.util.ArrayList;

public final class LocalCallbackDispatcher extends Binder implements
        GetBlueService, DataReaderCallback {

    /**
     * Same object as delegate, kept under its concrete type.
     */
    final GetBlueServiceLocal localService;

    /**
     * Raw list of DataReaderCallback listeners. Duplicates are allowed, so a listener added twice
     * receives each event twice.
     */
    ArrayList callbacks = new ArrayList();

    private GetBlueServiceAbstract delegate;

    public LocalCallbackDispatcher(GetBlueServiceLocal localService) {
        this.localService = localService;
        this.delegate = localService;
    }

    @Override
    public final void onStateChanged(long timestamp, int attempt) {
        // Index loop over the current list. Each listener is called in turn, and an exception from
        // one stops delivery to those after it.
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onStateChanged(timestamp,
                    attempt);
        }
    }

    @Override
    public final void onStatus(long timestamp, int error, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onStatus(timestamp, error,
                    message);
        }
    }

    @Override
    public final void onDataSourceEvent(long timestamp, String clientId,
            boolean opened, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onDataSourceEvent(
                    timestamp, clientId, opened, message);
        }
    }

    @Override
    public final void onDataReceived(long timestamp, byte[] buffer, int offset,
            int length) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onDataReceived(timestamp,
                    buffer, offset, length);
        }
    }

    @Override
    public final void onWarning(long timestamp, int type, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onWarning(timestamp, type,
                    message);
        }
    }

    @Override
    public final void onInfo(long timestamp, int type, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onInfo(timestamp, type,
                    message);
        }
    }

    @Override
    public final void onDetail(long timestamp, int sequence,
            int count, int error, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onDetail(timestamp,
                    sequence, count, error, message);
        }
    }

    @Override
    public final void onBluetoothRestarted() {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onBluetoothRestarted();
        }
    }

    @Override
    public final void onLicenseMessage(String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onLicenseMessage(message);
        }
    }

    @Override
    public final void onMessage(long timestamp, String message) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((DataReaderCallback) callbacks.get(i)).onMessage(timestamp,
                    message);
        }
    }

    @Override
    public final void addListener(DataReaderCallback callback) {
        // The listener is kept here and is also registered with the local service, so that service
        // holds it directly as well.
        callbacks.add(callback);
        delegate.addListener(callback);
    }

    @Override
    public final void removeListener(DataReaderCallback callback) {
        // ArrayList.remove drops only the first matching entry, so one of two duplicate
        // registrations stays in the list.
        callbacks.remove(callback);
        delegate.removeListener(callback);
    }

    /**
     * The service requests below are plain pass-throughs; results and exceptions come straight
     * from the local service.
     */
    @Override
    public final long createDatasource(Datasource datasource,
            DatasourceConfiguration configuration) {
        return delegate.createDatasource(datasource, configuration);
    }

    @Override
    public final boolean openDatasource(long timestamp) {
        return delegate.openDatasource(timestamp);
    }

    @Override
    public final boolean sendData(long timestamp, byte[] buffer, int offset, int length) {
        return delegate.sendData(timestamp, buffer, offset, length);
    }

    @Override
    public final boolean closeDatasource(long timstamp, boolean cancel) {
        return delegate.closeDatasource(timstamp, cancel);
    }

    @Override
    public final boolean configureDatasource(long timestamp,
            DatasourceConfiguration configuration) {
        return delegate.configureDatasource(timestamp, configuration);
    }

    @Override
    public final boolean applyLicenseKey(String licenseKey) {
        return delegate.applyLicenseKey(licenseKey);
    }

    @Override
    public final ConnectionState getDatasourceStatus(long timestamp) {
        return delegate.getDatasourceStatus(timestamp);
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
    public final void setBluetoothName(String bluetoothName) {
        delegate.setBluetoothName(bluetoothName);
    }
}
