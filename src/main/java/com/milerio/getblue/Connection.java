package com.milerio.getblue;

/**
 * The datasource used by the threads. ReadThread treats a negative read length as a lost
 * connection and a zero length as no data. open returns false when the device is already open, and
 * close returns false when it is already closed.
 */
public interface Connection {

    /**
     * Read some data from device
     * 
     * @param buffer array to place readed data
     * @param offset of array to start insert data
     * @param lenght of available array's buffer
     * @return the length of readed data or a negative value if the connection is lost
     * @throws GetBlueException
     */
    int read(byte[] buffer, int offset, int lenght) throws GetBlueException;

    /**
     * Return the actual state of the connection
     * 
     * @return the actual state of the connection
     */
    State getState();

    /**
     * Open the connection to device using an ConnectionHandler asynchronous data receiver
     * 
     * @return if the device is opened by this caller or false if it's already opened
     * @throws GetBlueException
     */
    boolean open(ConnectionHandler handler) throws GetBlueException;

    /**
     * Close the connection
     * 
     * @return true if the connection is been closed now or false if it's already closed
     */
    boolean close() throws GetBlueException;

    /**
     * Write some data to device
     * 
     * @param buffer array containing the data
     * @param offset index of the first byte in array to write
     * @param lenght of data to write in array
     * @throws GetBlueException
     */
    void write(byte[] buffer, int offset, int lenght) throws GetBlueException;

    /**
     * Dispose the datasource
     */
    void dispose() throws GetBlueException;

    /**
     * Returns the device information
     * 
     * @return the device information
     */
    DeviceInfo getService();

}
