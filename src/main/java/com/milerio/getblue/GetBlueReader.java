package com.milerio.getblue;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.util.ProxyConnection;

/**
 * This class implements GetBlue reader framework.
 * <p>
 * In order to read data, you will have to create an instance of this class and provide two objects:
 * <ol>
 * <li>a source object where the reader will get data from.</li>
 * <li>a listener instance to receive notifications from the reader.</li>
 * </ol>
 * After creating an instance to read data, you need to explicitly call <code>connect</code> method.
 * You can send data with method <code>sendData</code>.
 */
public class GetBlueReader implements ConnectionHandler {

	Logger logger;

	Connection datasource;

	ConnectionListener listener;

	ReaderConfig configuration;

	ReadThread readerThread;

	ConnectionThread connectingThread;

	private ConnectionState status;

	long connectedAt;

	private Object attachedObject;
	
	/**
	 * Creates a new reader.
	 * <p>
	 * <b>Note:</b> you need to call <code>connect</code> method after creating the reader.
	 * 
	 * @param logger application specific logger instance or <code>null</code> to use the default one.
	 * @param datasource data source to read from.
	 * @param configuration desired reader configuration.
	 * @param listener object to receive reader notifications.
	 * @throws IllegalArgumentException if no datasource or no listener is given.
	 */
	public GetBlueReader(Logger logger, Connection datasource, ReaderConfig configuration, ConnectionListener listener) {

		if (datasource == null) {
			throw new IllegalArgumentException("No datasource");
		}

		if (listener == null) {
			throw new IllegalArgumentException("No listener");
		}

		this.logger = logger;
		this.datasource = datasource;
		this.listener = listener;
		// A null configuration is stored as given; the reader does not replace it with defaults.
		this.configuration = configuration;
		
		this.readerThread = null;
		this.connectingThread = null;
		this.status = ConnectionState.DISCONNECTED;
		this.connectedAt = 0;
		this.attachedObject = null;

		if (this.logger == null) {
			// Without an application logger, the shared factory logger is used.
			this.logger = LoggerFactory.getLogger("GetBlueDataReader");
		}
	}

	/**
	 * Gets current reader status.
	 * 
	 * @return current reader status.
	 */
	public final ConnectionState getState() {
		return status;
	}

	/**
	 * Gets current reader status, the same as {@link #getState()}.
	 */
	public final ConnectionState getStatus() {
		return getState();
	}

	/**
	 * Gets value indicating date when reader successfully connected at last time.
	 * 
	 * @return the most-recent time (as the number of milliseconds since January 1, 1970, 00:00:00) when reader successfully connected;
	 *         <tt>0</tt> if reader was never connected successfully.
	 */
	public final long getConnectedAt() {
		return connectedAt;
	}

	/**
	 * Sets the reader configuration.
	 * 
	 * @param configuration the new reader configuration. If it is <code>null</code>, the previous configuration will be used.
	 */
	public void setConfiguration(ReaderConfig configuration) {
		// A null configuration keeps the previous one; a new one is also pushed into a
		// DataDispatcher listener, so framing changes at once.
		if (configuration != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("change configuration...");
			}
			this.configuration = configuration;
			if (listener instanceof DataDispatcher) {
				if (logger.isDebugEnabled()) {
					logger.debug("change configuration to DataDispatcher...");
				}
				((DataDispatcher) listener).setConfig(configuration);
			}
		}
	}

	/**
	 * Returns <code>true</code> if this reader was initialized with local datasource.
	 * 
	 * @return <code>true</code> if this reader was initialized with local datasource.
	 */
	public final boolean isLocalSource() {
		// Proxy connections count as remote. After dispose the datasource is null, so this returns
		// false.
		return datasource != null && !(datasource instanceof ProxyConnection);
	}

	/**
	 * Gets the reader listener.
	 * 
	 * @return the reader listener which is provided at reader creation time.
	 */
	public final ConnectionListener getListener() {
		return listener;
	}

	/**
	 * Gets the data source information.
	 * 
	 * @return data source specific information or <code>null</code> if no datasource is available.
	 */
	public final DeviceInfo getDatasourceInfo() {
		return datasource != null ? datasource.getService() : null;
	}

	/**
	 * Synchronized with connect, so a connecting thread's status change waits until connect has
	 * stored CONNECTING.
	 */
	private synchronized void setStatus(ConnectionState newStatus) {
		if (logger.isDebugEnabled()) {
			logger.debug("change status: " + status + " -> " + newStatus);
		}
		status = newStatus;
	}

	/**
	 * The reader thread is cancelled before the connecting thread, and both references are cleared
	 * so a later connect starts fresh.
	 */
	final void stopThreads() {
		if (this.readerThread != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("cancel working thread");
			}
			this.readerThread.cancel();
			if (logger.isDebugEnabled()) {
				logger.debug("working thread joined to main thread");
			}
			this.readerThread = null;
		}
		if (this.connectingThread != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("cancel connecting thread");
			}
			
			this.connectingThread.cancel();
			this.connectingThread = null;
		}
	}

	/**
	 * Marks the reader as disconnected and either reconnects or stops the running threads.
	 */
	static void onDisconnected(GetBlueReader reader, boolean reconnect) {
		if (reader.logger.isDebugEnabled()) {
			reader.logger.debug("disconnected reconnecting=" + reconnect);
		}
		// The status is set first so that connect, which starts only from DISCONNECTED, accepts
		// the reconnect.
		reader.setStatus(ConnectionState.DISCONNECTED);
		if (reconnect) {
			reader.connect();
		} else {
			reader.stopThreads();
		}
	}

	/**
	 * Starts the working thread after a successful connection and marks the reader as connected.
	 */
	static void onConnected(GetBlueReader reader) {
		if (reader.logger.isDebugEnabled()) {
			reader.logger.debug("connected");
		}
		// This also cancels and clears connectingThread before the reader thread is started.
		reader.stopThreads();
		reader.readerThread = new ReadThread(reader);
		reader.readerThread.start();
		// connectedAt is set before CONNECTED, so a reader seen as connected already has its
		// timestamp.
		reader.connectedAt = System.currentTimeMillis();
		reader.setStatus(ConnectionState.CONNECTED);
	}

	/**
	 * Clears the connecting thread reference, when called by that thread: a replaced thread
	 * leaves its successor in place.
	 */
	final void clearConnectingThread() {
		if (connectingThread == Thread.currentThread()) {
			connectingThread = null;
		}
	}

	/**
	 * Clears the reader thread reference, when called by that thread.
	 */
	final void clearReaderThread() {
		if (readerThread == Thread.currentThread()) {
			readerThread = null;
		}
	}

	/**
	 * Called by the connecting thread once the datasource is open.
	 */
	final void startReaderThread() {
		onConnected(this);
	}

	/**
	 * Called by the reader thread when it ends.
	 */
	final void disconnect(boolean reconnect) {
		onDisconnected(this, reconnect);
	}

	/**
	 * Initiates a connection to the datasource which has been used to create reader instance.
	 * <p>
	 * <b>Note:</b> this method is non blocking. The connection is done in a separate thread.
	 * </p>
	 * 
	 * @return <code>true</code> if connecting thread is successfully initiated, <code>false</code> if the reader is not disconnected.
	 */
	public final synchronized boolean connect() {
		boolean ret = false;
		// Repeated calls while connecting or connected do nothing and return false.
		if (status != ConnectionState.DISCONNECTED) {
			logger.debug("Unable to connected: current status is " + status);
		} else {
			logger.debug("Stops running threads...");
			stopThreads();
			logger.debug("Starting connection thread...");
			connectingThread = new ConnectionThread(this);
			connectingThread.start();
			// This runs after start, but the lock held by connect makes the thread's own status
			// change wait until it is done.
			setStatus(ConnectionState.CONNECTING);
			ret = true;
		}
		return ret;
	}

	/**
	 * Sends data to the connected device through a datasource connection.
	 * <p>
	 * If there is no working thread, <code>ConnectionListener</code> will be informed via {@link ConnectionListener#onFailure(GetBlueException)
	 * onFailure}.
	 * 
	 * @param buffer byte buffer containing data to send to the device.
	 * @param start the offset into the buffer.
	 * @param length number of bytes to send.
	 * @return result of the write thread after waiting up to one second; <code>false</code> if there is no working thread.
	 */
	public boolean sendData(byte[] buffer, int start, int length) {
		boolean result = false;
		ReadThread rt;
		synchronized (this) {
			// The thread is read under the lock, but the send itself runs outside it.
			rt = readerThread;
		}
		if (rt == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("sendData failed: " + "no working thread");
			}
			// After dispose the datasource is null, so a send reports code 100; otherwise the
			// failure carries the datasource state.
			GetBlueException ex = datasource == null //
					? new GetBlueException(GetBlueException.CONNECTION_IS_NULL)
					: new GetBlueException(datasource.getState());
			listener.onFailure(ex);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("send " + length + " bytes");
			}
			WriteThread wt = new WriteThread(this, rt, buffer, start, length);
			wt.start();
			try {
				// The wait lasts at most 1000 ms; a slower write still reports false here even if
				// it completes later. An interrupt ends the wait early.
				wt.join(1000);
			} catch (InterruptedException ex) {
			}
			result = wt.isDone();
		}
		return result;
	}

	/**
	 * Stops the reader threads and leaves reader ready to reconnect.
	 */
	public final void disconnect() {
		if (logger.isDebugEnabled()) {
			logger.debug("disconnect");
		}
		// The datasource stays open, and status returns to DISCONNECTED so connect can be called
		// again.
		stopThreads();
		setStatus(ConnectionState.DISCONNECTED);
	}

	/**
	 * Disposes reader instance and releases allocated resources.
	 * 
	 * @throws GetBlueException error while disposing the datasource.
	 */
	public final void dispose() throws GetBlueException {
		// Clearing datasource makes repeated dispose calls do nothing.
		if (datasource != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("dispose...");
			}
			stopThreads();
			if (listener instanceof DataDispatcher) {
				((DataDispatcher) listener).close();
			}
			datasource.dispose();
			datasource = null;
		}
	}

	//===
	// Methods of ConnectionHandler API

	public final Object getAttachedObject() {
		return this.attachedObject;
	}

	@Override
	public final void accept(Object connection) {
		this.attachedObject = connection;
		listener.onOpened(connection, true, null);
	}

	@Override
	public final void reject(Object connection) {
		// Only the connection currently attached is detached; rejecting a different one leaves it
		// in place.
		if (this.attachedObject == connection) {
			this.attachedObject = null;
		}
		listener.onOpened(connection, false, null);
	}
}
