package com.milerio.getblue.android.service;

import android.content.Context;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.Connection;
import com.milerio.getblue.ConnectionState;
import com.milerio.getblue.DataDispatcher;
import com.milerio.getblue.ForwardingDatasource;
import com.milerio.getblue.GetBlueReader;
import com.milerio.getblue.android.connection.HttpConnection;
import com.milerio.getblue.connection.SecureWebsocketServerConnection;
import com.milerio.license.License;
import com.milerio.license.LicenseListener;
import com.milerio.license.UsageCounter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * GetBlueServiceCore is the core implementation of the Android g!Blue service.
 * All incoming data and events are forwarded to the {@link DataReaderCallback}
 * given to the constructor.
 */
public final class GetBlueServiceCore implements LicenseListener {
	
	/** Local logger */
    static final Logger log = LoggerFactory.getLogger("GetBlueServiceCore");
	
	/**
	 * Maps each datasource id to its reader. Keys are Long ids from idCounter, and every lookup
	 * boxes its long id the same way, so get, put and remove agree.
	 */
	HashMap                 datasources;
	/**
	 * This is the only reader that forwards data. Each active datasource registered replaces it,
	 * and closeDatasource clears it when that reader is disposed.
	 */
	OutputDatasource        outputDatasource;
	/**
	 * Incremented before use, so the first id is 1 and ids are never reused. -1 stays free to mean
	 * failure in createDatasource.
	 */
	private long            idCounter;
	UsageCounter            validator;
	/**
	 * Sent or delivered in place of real payloads once the license has expired and the usage
	 * counter refuses.
	 */
	byte[]                  demoBytes;
	License                 license;
	DataReaderCallback      listener;
	private BluetoothManager bluetooth;

    /** Create the g!Blue service, using a DataReaderCallback implementation
     * which will receive all data come from Bluetooth devices and the network */
	public GetBlueServiceCore(Context ctx, DataReaderCallback listener, License license, String demoString) {		
		log.info("-->GetBlueServiceCore()");		
		log.info("Create the service...");
		
		this.license = license;
		this.listener = listener;

		bluetooth = new BluetoothManager(this, ctx);
		SecureWebsocketServerConnection.keystoreFolder = ctx.getExternalFilesDir(null);

		datasources = new HashMap();
		
		outputDatasource = null;
		idCounter = 0;
		validator = new UsageCounter((byte) 0);
		// Uses the platform default charset.
		demoBytes = (demoString == null ?  "Demo version - please register!" : demoString).getBytes();
		
        log.info("<--GetBlueServiceCore()");
	}
		
	/**
	 * Destroy this service cleaning everything
	 */
	public final void dispose() {
		log.info("--> GetBlueServiceCore.dispose()");

		// Each reader is disposed in its own try, so one failure does not stop the others. The map
		// itself is not cleared.
		Iterator ii = datasources.values().iterator();
		while (ii.hasNext()) {
			try {
				((GetBlueReader) ii.next()).dispose();
			} catch (Exception ex) {
				log.error("onDestroy", ex);				
			}
		}
		
		// Readers are disposed first, then the adapter is released and the license reset.
		bluetooth.disposeAdapter();		
		license.reset();
		
		log.info("Service destroyed");
		log.info("<-- GetBlueServiceCore.dispose()");
	}

	/**
	 * Expiry date of the license, a long value comparable with 
	 * {@link System#currentTimeMillis()}
	 */
	protected final long getLicenseExpiry() {
		return license.getExpiration();
	}

	/**
     * Apply a new license key and start validation. The result is
     * forwarded via the listener specified at
     * {@link #GetBlueServiceCore(Context, DataReaderCallback, License, String)}.
     * 
     * @param key license key to apply
     */
	public final void applyLicenseKey(String key) {
		try {
			license.setValue(key);
			// Passes this instance as the LicenseListener, so the result arrives later through
			// report().
			boolean started = license.validate(this);
			log.info("Received new license key. Start validation procedure: " + started);
		} catch (Throwable tt) {
			log.info("Error while applying the license key", tt);
			// Any failure is routed through report(), so the callback hears about it like a normal
			// validation result.
			report(license, "Unexpected error", tt);
		}
	}
	
	/**
     * Register a new datasource into GBS. Don't call open() to start its data
     * exchange.
     * 
     * @param datasource the Datasource to be added
     * @param connection the low level GetBlue connection
     * @param cfg the datasource configuration
     * 
     * @return the new reader, or null if the connection is null
     */
	private synchronized GetBlueReader registerDatasource(Datasource datasource, Connection connection, DatasourceConfiguration cfg) {
		log.trace("Creating data reader for " + connection);
		
		// No id is consumed and nothing is registered for a null connection.
		if (connection == null) {
			return null;
		}

		// For example, the third successful registration gets id 3.
		long id = ++idCounter; 
        DatasourceCallbacks callbacks = new DatasourceCallbacks(this, datasource);
        DataDispatcher dispatcher = new DataDispatcher(callbacks, cfg);
		GetBlueReader reader = null;
		
		// An active datasource becomes the output (forwarding) reader. Inactive ones become plain
		// input readers.
		if (datasource.isActive()) {
			ForwardingDatasource forwarder = new ForwardingDatasource(connection, callbacks);
			
			if (datasource instanceof HttpConnection) {
				HttpConnection httpDatasource = (HttpConnection) datasource;
				forwarder.setKeys(
						httpDatasource.getPath(), 
						httpDatasource.getQuery()
						);
			}
			
			Logger rawLogger = LoggerFactory.getLogger("GetBlueDatasink #" + id);
			// Overwrites any earlier output reader reference. The earlier reader stays in the map
			// under its own id.
			this.outputDatasource = new OutputDatasource(this, rawLogger, forwarder, cfg, dispatcher);
			reader = outputDatasource;
			rawLogger.info("Registered output datasource #" + id + ": " + connection);
		} else {
		    Logger rawLogger = LoggerFactory.getLogger("GetBlueDatasource #" + id);
		    reader = new GetBlueReader(rawLogger, connection, cfg, dispatcher);
	        rawLogger.info("Registered input datasource #" + id + ": " + connection);
		}

		// The id is stored as the creation time. Every callback uses getCreationTime() as the
		// datasource id in its events.
		datasource.setCreationTime(id);
		datasources.put(id, reader);
		
		return reader;
	}
	
	
	// --------------------------------------------
	// CRUD methods for datasources
	// --------------------------------------------

	/**
	 * Build and register a new datasource. 
	 * 
	 * @return the ID of the new datasource, or -1 if it could not be created */
	public final long createDatasource(Datasource datasource, DatasourceConfiguration cfg) {
		log.info("--> GetBlueServiceCore.create()");
		
		long result = -1; 
		
		if (datasource != null) {
			log.trace("Create datasource instance for " + datasource.getName());
			// The result stays -1 when datasource is null or convert() yields no connection.
			GetBlueReader gbs = registerDatasource(datasource, datasource.convert(bluetooth.getAdapter()), cfg);
			
			log.info("<-- GetBlueServiceCore.create()");
			if (gbs != null) {
				result = datasource.getCreationTime();
			}
		}
		
		return result;
	}

	/**
	 * Open data transfer using GetBlue natural protocol.
     * 
     * @param id created by {@link #createDatasource(Datasource, DatasourceConfiguration)}.
     * 
     * @return true if successful
	 */
	public final boolean openDatasource(long id) {
		log.info("--> GetBlueServiceCore.open()");

		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		boolean result = false;
		
		if (gbs == null) {
			log.warn("No datasource ID=" + id);
		} else if (!bluetooth.isSendable(gbs)) {
			log.warn("Bluetooth in restarting");
		} else {
			result = gbs.connect();
			if (result) {
				log.info("Connecting to [#" + id + "] " + gbs.getDatasourceInfo().getDeviceName());
			}
			log.info("<-- GetBlueServiceCore.open()");
		}
		
		return result;
	}
	
	/**
	 * Send data to a ready datasource
	 */
	public final boolean sendData(long id, byte[] data, int start, int count) {
		log.info("--> GetBlueServiceCore.send()");
		
		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		boolean result = false;
		
		if (gbs == null) {
			log.warn("No datasource ID=" + id);
		} else if (!bluetooth.isSendable(gbs)) {
			log.warn("Bluetooth in restarting");
		} else {
		    // If the license has expired and the usage check refuses, the whole payload is
		    // replaced. For example, 100 bytes at offset 10 become demoBytes from 0 for
		    // demoBytes.length.
		    if (license.getExpiration() < System.currentTimeMillis()) {
		        if (!validator.checkUsage()) {
	                data = demoBytes;
	                start = 0;
	                count = data.length;		            
		        }
		    }
		    
		    String dsName = gbs.getDatasourceInfo().getDeviceName();
			log.info("<-- GetBlueServiceCore.send()");
			try {
				log.trace("Sending data to [#" + id + "] " + dsName);
				// Exceptions from the reader are logged and reported as false.
				result = gbs.sendData(data, start, count);
			} catch (Exception ex) {
				log.error("Error while sending data to " + dsName, ex);				
			}
		}
		
		return result;
	}
	
	/**
	 * Close network connection; the datasource is also removed from memory
	 * if deleteResource is true.
	 */
	public final boolean closeDatasource(long id, boolean deleteResource) {
		log.info("--> GetBlueServiceCore.close()");

		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		boolean result = false;
		
		if (gbs == null) {
			log.warn("No datasource ID=" + id);
		} else if (!bluetooth.isSendable(gbs)) {
			log.warn("Bluetooth in restarting");
		} else {
			String dsName = gbs.getDatasourceInfo().getDeviceName();
			try {
				// Disconnect keeps the entry, so the same id can be opened again. Dispose removes
				// it and, if it was the output reader, clears that reference so forwarding in
				// DatasourceCallbacks stops.
				if (!deleteResource) {
					log.info("Closing connection for [#" + id + "] " + dsName);
					gbs.disconnect();
				} else {
					log.info("Disposing for " + dsName);
					gbs.dispose();
					datasources.remove(id);
					if (gbs == outputDatasource) {
						outputDatasource = null;
					}
				}
				
				log.info("--> GetBlueServiceCore.close()");
				result = true;
			} catch (Exception ex) {
				log.error("Error while closing connection to " + gbs.getDatasourceInfo().getDeviceName(), ex);							
				log.info("--> GetBlueServiceCore.close()");
			}
		}
		
		return result;
	}
	
	/**
	 * Update running datasource settings.
	 */
	public final boolean configureDatasource(long id, DatasourceConfiguration cfg) {
		log.info("--> GetBlueServiceCore.configure()");

		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		boolean result = false;
		
		if (gbs == null) {
			log.warn("No datasource ID=" + id);
		} else {
		    log.debug("Updating configuration [#" + id + "] " + gbs.getDatasourceInfo().getDeviceName());
		    
			// Not gated by isSendable, so it applies even during a Bluetooth restart. For the
			// output reader it also refreshes autoForward.
			gbs.setConfiguration(cfg);
			
			log.info("<-- GetBlueServiceCore.close()");
			result = true;
		}
		
		return result;
	}

	/**
     * @return all registered datasources. Always returns an array, possibly empty.
     */
	public final Datasource[] getDatasources() {
		// Element order follows HashMap iteration, not id order.
		Datasource[] result = new Datasource[datasources.size()];
		Iterator ii = datasources.values().iterator();

		int index = 0;
		while (ii.hasNext()) {
		    GetBlueReader reader = (GetBlueReader) ii.next();
		    // Relies on the chain built in registerDatasource: reader listener, then
		    // DataDispatcher, then DatasourceCallbacks.
		    DataDispatcher dispatcher = (DataDispatcher) reader.getListener();
		    DatasourceCallbacks callbacks = (DatasourceCallbacks) dispatcher.getListener();
			result[index++] = callbacks.datasource;
		}
		
		log.debug("Registered " + result.length + " datasources");
		
		return result;
	}
	
    /**
     * @param id datasource id to query
     * 
     * @return all clientIds currently connected to the given datasource, or 
     *         null if unknown ID. Always returns an array, possibly empty.
     */
	public final String[] getClientIds(long id) {
		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		String[] result;
		Object lastClientId;
		
		if (gbs == null) {
			log.warn("No datasource ID=" + id);
			result = null;
		} else if (!gbs.getDatasourceInfo().isEnabled()) {
			result = null;
		} else {
			lastClientId = gbs.getAttachedObject();
			log.debug("Last client ID: " + lastClientId);
			
			// Only the reader's attached object is reported, so the array holds 0 or 1 ids.
			result = new String[(lastClientId == null ? 0 : 1)];
			if (result.length == 1) {
				result[0] = lastClientId.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Restart the Bluetooth subsystem
	 */
	public final boolean restartBluetooth() {
		log.trace("Restarting bluetooth...");
		
		return bluetooth.restartAdapter();
	}
	
	/**
     * @return the connection state of the specified datasource, or null if unknown ID.
     * @param id the ID of the datasource
	 */
	public final ConnectionState getDatasourceStatus(long id) {
		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		ConnectionState result = null;
		
		if (gbs == null) {
			log.warn("no datasource ID=" + id);
		} else {
			result = gbs.getStatus();
			log.debug("Status " + gbs.getDatasourceInfo().getDeviceName() + ": " + result);
		}
		
		return result;
	}
	
	/**
     * Get the current status as a number, easier to read by JavaScript.
     * 
     * <dl><dt>1</dt><dd>Connecting</dd>
     *     <dt>2</dt><dd>Disconnecting</dd>
     *     <dt>connected</dt><dd>Last connection timestamp</dd>
     *     <dt>disconnected</dt><dd>Negated last connection timestamp</dd>
     *     <dt>0</dt><dd>Any other state</dd>
     *     <dt>-1</dt><dd>Unknown ID</dd>
     * </dl>
     * @param id the ID of the datasource.
	 */
	public final long getDatasourceStatusCode(long id) {
		GetBlueReader gbs = (GetBlueReader) datasources.get(id);
		long result = -1;

		if (gbs == null) {
			log.warn("no datasource ID=" + id);
		} else {
			// States not listed below keep 0.
			result = 0;
			switch (gbs.getStatus()) {
				case CONNECTING:
					result = 1;
					break;
					
				case DISCONNECTING:
					result = 2;
					break;

				case CONNECTED:
					result = gbs.getConnectedAt();
					break;

				case DISCONNECTED:
					// Negated so a disconnected reader is told apart from a connected one. For
					// example, connectedAt 1000 becomes -1000.
					result = - gbs.getConnectedAt();
					break;
			}
			
			log.debug("Status " + gbs.getDatasourceInfo().getDeviceName() + ": " + result);
		}
		
		return result; 
	}

	/**
	 * Validation - callback from {@link LicenseListener}
	 */
	@Override
	public final void report(License l, String state, Throwable lastError) {
		long expiredAt = l.getExpiration();
		
		// A License other than the constructor's is reported with expiry -2 and a replaced state
		// text.
		if (license != l) {
			log.info("onValidation: license crack?");
			state = "Unexpected license instance";
			expiredAt = -2;
		} else if (expiredAt > 0) {
			log.info("onValidation: license expired at " + expiredAt);			
		} else {
			log.error("onValidation: license error caused by " + state, lastError);
		}
		
		// The validator takes the new expiry before the listener is told.
		validator.setExpiry(expiredAt);
		listener.onMessage(expiredAt, state);
	}
	
}
