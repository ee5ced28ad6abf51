package com.milerio.getblue;

/**
 * Passed from Connection.open through to Device.connect.
 */
public interface ConnectionHandler {

    /**
     * Accepts a connection request
     * 
     * @param connection to accept
     */
    void accept(Object connection);

    /**
     * Rejects a connection request
     * 
     * @param connection to reject
     */
    void reject(Object connection);

}
