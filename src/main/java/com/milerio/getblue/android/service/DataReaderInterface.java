/*
 * Binder contract of the reading service, implemented on the server by DataReaderStub subclasses
 * and called by DataReaderClient; each method may throw RemoteException when the call crosses
 * processes.
 */
package com.milerio.getblue.android.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface DataReaderInterface extends IInterface {

    void registerListener(IDataReaderServiceCallback callback)
            throws RemoteException;

    void unregisterListener(IDataReaderServiceCallback callback)
            throws RemoteException;

    /**
     * Returns the long id that the other methods take as their first argument; DataReaderClient
     * treats a negative value as failure.
     */
    long createDatasource(Datasource datasource, DatasourceConfiguration configuration)
            throws RemoteException;

    boolean openDatasource(long timestamp) throws RemoteException;

    boolean sendData(long timestamp, byte[] buffer, int offset, int length)
            throws RemoteException;

    boolean closeDatasource(long timstamp, boolean disconnect)
            throws RemoteException;

    boolean configureDatasource(long timestamp, DatasourceConfiguration configuration)
            throws RemoteException;

    Datasource[] getDatasources() throws RemoteException;

    String[] getClientIds(long timestamp) throws RemoteException;

    boolean applyLicenseKey(String licenseKey) throws RemoteException;
    
    /**
     * Raw state code that DataReaderClient maps to a ConnectionState.
     */
    long getConnectionCode(long timestamp) throws RemoteException;

    void setBluetoothName(String bluetoothName) throws RemoteException;
}
