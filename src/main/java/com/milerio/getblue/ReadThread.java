package com.milerio.getblue;

/**
 * The <code>ReadThread</code> class implements the data reading thread.
 */
final class ReadThread extends Thread {

    final GetBlueReader connection;

    /**
     * Set by shutdown before closing; the loop stops on it and WriteThread skips writing when it
     * is set.
     */
    boolean disposed;

    /**
     * Cleared only by cancel and passed on to disconnect at the end of run.
     */
    private boolean normalDispose;

    /**
     * Initialize the internal variables, name this thread and store the reference of the main
     * connection class.
     * 
     * @param connection A reference of the main connection class.
     */
    ReadThread(final GetBlueReader connection) {
        super();

        this.connection = connection;

        // The datasource must be set before construction; a null device name gives a thread name
        // beginning with "null".
        super.setName(connection.datasource.getService().getDeviceName() + " (work)");

        this.disposed = false;
        this.normalDispose = true;
    }

    /**
     * Cancel the reading thread.
     */
    public final void cancel() {
        // A second cancel, or a cancel after shutdown, does nothing.
        if (!disposed) {
            if (connection.logger.isDebugEnabled()) {
                connection.logger.debug("working thread cancelled");
            }

            normalDispose = false;
            shutdown(null);
        }
    }

    /**
     * Read the incoming data from the datasource and pass it to the listener.
     */
    @Override
    public final void run() {
        // Refilled by every read, so the data handed to onData is only valid until the listener
        // returns.
        final byte[] buffer = new byte[4096];

        int length;

        // Cycle while is valid
        while ((connection.datasource != null) && !disposed) {
            try {
                if (connection.logger.isDebugEnabled()) {
                    connection.logger.debug("dispose check");
                }

                // If the readerThread is same of this instance
                if (connection.readerThread == this) {
                    if (connection.logger.isDebugEnabled()) {
                        connection.logger.debug("read");
                    }
                    // Get the incoming data
                    length = connection.datasource.read(buffer, 0, 4096);

                    // Only if length is >0 notify to user
                    if (length < 0) {
                        // A negative length means the connection is lost; a zero length is skipped
                        // and the loop reads again.
                        if (connection.logger.isDebugEnabled()) {
                            connection.logger.debug("lost connection");
                        }
                        shutdown(null);
                    } else if (length > 0) {
                        if (connection.logger.isDebugEnabled()) {
                            connection.logger.debug("received data");
                        }
                        connection.listener.onData(buffer, 0, length);
                    }

                    if (connection.logger.isDebugEnabled()) {
                        connection.logger.debug("end read");
                    }
                } else {
                    // Once replaced as reader, this thread closes the datasource and returns
                    // without the clean-up below.
                    if (connection.logger.isDebugEnabled()) {
                        connection.logger.debug("just disposed!");
                    }

                    // This thread is no longer the reader: close the datasource
                    connection.datasource.close();

                    return;
                }
            } catch (ConnectionException e) {
                // If is a blocking exception
                if (e.isBlocker()) {
                    // shutdown sets disposed, so the loop ends after this pass.
                    shutdown(e);
                } else {
                    // This exception could be ignone
                    connection.logger.warn("Not blocker exception ignored", e);
                }
            } catch (GetBlueException e) {
                // This exception could be ignone
                connection.logger.warn("Not blocker exception ignored", e);
            }
        }

        if (connection.logger.isDebugEnabled()) {
            connection.logger.debug("clean instance variable");
        }
        synchronized (connection) {
            // Taken under the same lock as the write in WriteThread.
            connection.clearReaderThread();
        }
        if (connection.logger.isDebugEnabled()) {
            connection.logger.debug("instance variable cleaned");
        }

        // Disconnect
        connection.disconnect((connection.datasource != null && normalDispose));
    }

    /**
     * Shutdown the worker. This methods can be called directly or by the {@link #cancel()} method
     * (cancel prevent all work thread operation, but not an immediate shutdown)
     * 
     * @param mainException
     */
    final boolean shutdown(GetBlueException mainException) {
        // Close the connection only if isn't disposed
        if ((connection.datasource != null) && !disposed) {
            try {
                // Set before closing so that a repeated or concurrent call sees the thread as
                // disposed and returns false.
                disposed = true;
                connection.datasource.close();
            } catch (GetBlueException e) {
                if (mainException != null) {
                    // A close error is only logged when there is already a cause to report.
                    connection.logger.error("Original exception", e);
                } else {
                    mainException = e;
                }
            } finally {
                // Runs even if close throws, so every call that closes also notifies the listener.
                connection.listener.onFailure(mainException);
            }

            // The thread must be close!
            return true;
        } else {
            // This thread is already disposed and has not to be closed by this call
            return false;
        }
    }
}
