package com.milerio.getblue;

/**
 * The Listener used to the connection
 */
public interface ConnectionListener {

    /**
     * Called when the datasource is opened.
     * 
     * @param service
     * @param accepted
     * @param exception
     */
    void onOpened(Object service, boolean accepted, GetBlueException exception);

    /**
     * Called before every attempt to open the connection
     * 
     * @param attempt number of attempt
     */
    void onAttempt(int attempt);

    /**
     * Called after every attempt to open the connection
     * 
     * @param exception the error of the attempt or null if it succeeded
     */
    void onError(GetBlueException exception);

    /**
     * Called whenever the device receives some data
     * 
     * @param buffer array of received data
     * @param offset of readed data in buffer
     * @param lenght length of readed data in buffer
     */
    void onData(byte[] buffer, int offset, int lenght);

    /**
     * Called when the connection failed or was shut down
     * 
     * @param exception the error that stopped the connection or null
     */
    void onFailure(GetBlueException exception);

    /**
     * Called after some data was written to the datasource.
     * 
     * @param exception the error that occurred while writing or null
     */
    void onWritten(GetBlueException exception);

}
