package com.milerio.getblue;

import com.milerio.bluetooth.BluetoothException;

/**
 * AbstractConnection builds on this: getState probes isConnected, then isAccessible, then
 * isAuthenticated; the blocker flag of readData and writeData errors decides whether the connection is
 * closed; disconnect gets closeAll true from dispose, and from close when the device is no longer
 * connected.
 */
public interface Device extends DeviceInfo {

    /**
     * Connect to the device
     * 
     * @param connectionHandler
     * @throws GetBlueException
     */
    public void connect(ConnectionHandler connectionHandler) throws GetBlueException;

    /**
     * Disconnect the device
     * 
     * @param closeAll
     * @throws GetBlueException
     * @throws InterruptedException 
     */
    public void disconnect(boolean closeAll) throws GetBlueException, InterruptedException;

    /**
     * Read some data
     * 
     * @param readBuffer
     * @param offset
     * @param length
     * @throws ConnectionException
     */
    public int readData(byte[] readBuffer, int offset, int length) throws ConnectionException;

    /**
     * Write some data
     * 
     * @param writeBuffer
     * @param offset
     * @param length
     * @throws ConnectionException
     */
    public void writeData(byte[] writeBuffer, int offset, int length) throws ConnectionException;

    /**
     * Check if the device is connected
     * 
     * @return True if the device is connected
     */
    public boolean isConnected();

    /**
     * Check if the device is accessible
     * 
     * @return True if the device is accessible
     * @throws BluetoothException
     */
    public boolean isAccessible() throws BluetoothException;

    /**
     * Check if the datasource of device is authenticated
     * 
     * @return True if the device is authenticated
     * @throws BluetoothException
     */
    public boolean isAuthenticated() throws BluetoothException;

}
