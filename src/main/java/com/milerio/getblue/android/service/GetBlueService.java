package com.milerio.getblue.android.service;

import com.milerio.getblue.ConnectionState;

/**
 * This is the interface for the Mobile GetBlue Service. 
 * 
 * <p>Use {@link #applyLicenseKey(String)} to replace the actual license key
 * with a new one. The license validation is reported using
 * {@link DataReaderCallback#onMessage(long, String)}.
 * </p>
 */
public interface GetBlueService 
{
    /**
     * Register a new datasource into GBS. Don't call open() to start its data
     * exchange.
     * 
     * @param datasource the Datasource to be added
     * @param cfg additional datasource configuration parameters
     * 
     * @return the ID of the new datasource
     */
    long createDatasource(Datasource datasource, DatasourceConfiguration cfg); 
    
    /**
     * Add a listener.
     * 
     * @param listener the listener to be registered 
     */
    void addListener(DataReaderCallback listener);

    /**
     * Open data transfer using Mobile GetBlue natural protocol.
     * 
     * @param datasourceId ID of the datasource 
     * @return true if successful
     */
    boolean openDatasource(long datasourceId);

    /**
     * Update running datasource settings.
     */
    boolean configureDatasource(long datasourceId, DatasourceConfiguration cfg);
    
    /**
     * Close network connection; the datasource is also removed from memory
     * if deleteResource is true.
     */
    boolean closeDatasource(long datasourceId, boolean deleteResource);
    
    /**
     * Send data to a ready datasource
     */
    boolean sendData(long datasourceId, byte[] src, int srcOffs, int srcLength);

    /**
     * Apply a new license key.
     * 
     * @param key the new key
     */
    boolean applyLicenseKey(String key);

    /**
     * Remove a registered listener.
     */
    void removeListener(DataReaderCallback listener);
    
	/**
	 * Set the Bluetooth name
	 */
    void setBluetoothName(String name);

    /**
     * @param datasourceId ID of the datasource
     * @return all clientIds currently connected to the given datasource, or 
     *         null if unknown ID. Always returns an array, possibly empty.
     */
    String[] getClientIds(long datasourceId);
    
    /**
     * @param datasourceId the ID of the datasource 
     * @return the last status of the specified datasource.
	 */
    ConnectionState getDatasourceStatus(long datasourceId);

    /**
     * @return all registered datasources.
     */
    Datasource[] getDatasources();

}
