package com.milerio.getblue;

/**
 * The <code>ConnectionThread</code> class implements the outgoing connecting thread.
 */
final class ConnectionThread extends Thread {

    /**
     * The GetBlueReader that owns the datasource, listener, configuration and logger used by this
     * thread.
     */
    final GetBlueReader connection;

    /**
     * Number of open attempts so far, starting at 0; -1 marks the thread as cancelled and stops
     * the loop at its next check.
     */
    private int attempts;

    /**
     * Initialize the internal variables, name this thread and store the reference of the main
     * connection class.
     * 
     * @param connection A reference of the main connection class.
     */
    ConnectionThread(final GetBlueReader connection) {
        super();

        this.connection = connection;

        // The datasource must be set before construction; a null device name gives a thread name
        // beginning with "null".
        super.setName(connection.datasource.getService().getDeviceName() + " (connection)");

        this.attempts = 0;
    }

    /**
     * Cancel the connecting thread. Prevent that the connect attempt are done using a negative
     * value for {@link #attempts} variable: the run methods for cycle will stop!
     */
    public final void cancel() {
        if (connection.logger.isDebugEnabled()) {
            connection.logger.debug("connection thread cancelled");
        }

        this.attempts = -1;
    }

    /**
     * Open the connection to the device, retrying until it succeeds, the attempts are exhausted
     * or the thread is cancelled.
     */
    @Override
    public final void run() {
        GetBlueException outputException;

        // Stays true until open succeeds and decides below between starting the reader and
        // reporting failure.
        boolean failed = true;

        // Cycle while valid or not canceled
        while ((connection.datasource != null) && failed) {
            // If the connecting thread was changed or nulled, quit connection
            if (connection.connectingThread != this) {
                if (connection.logger.isDebugEnabled()) {
                    connection.logger.debug("connection thread quit by dispose");
                }
                // Returns without the clean-up and failure report at the end of run.
                return;
            }

            // Exit if cancelled
            if (attempts >= 0) {
                // Cleared on every pass so onError receives null after a successful open.
                outputException = null;
                try {
                    if (connection.logger.isDebugEnabled()) {
                        connection.logger.debug("try to open connection...");
                    }

                    // Notify the attempt and open the connection
                    connection.listener.onAttempt(++attempts);

                    connection.datasource.open(connection);

                    failed = false;
                } catch (GetBlueException ex) {
                    outputException = ex;
                }

                // Report the result of the attempt to the listener
                connection.listener.onError(outputException);

                // If the connecting thread changed while was active
                if (connection.connectingThread != this) {
                    // Rollback connection
                    if (!failed && connection.datasource != null) {
                        try {
                            // The open succeeded but this thread is no longer the connecting
                            // thread, so the connection is closed again.
                            connection.datasource.close();
                        } catch (GetBlueException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // A replaced thread counts as failed even when the open succeeded.
                    failed = true;
                    break;
                }
                // If the attempt failed, retry after a pause
                else if (failed) {
                    // If too many attempts occurs
                    if (attempts >= connection.configuration.getRetriesAttempts()) {
                        if (connection.logger.isDebugEnabled()) {
                            connection.logger.debug("connection thread quit by too attempts!");
                        }
                        break;
                    }

                    // No pause follows the last attempt: with 3 retries the opens run as attempts
                    // 1, 2 and 3 with two pauses between them.
                    try {
                        // Wait a moment befor retry
                        final long retriesTimeout = connection.configuration.getRetriesTimeout();
                        if (connection.logger.isDebugEnabled()) {
                            connection.logger.debug("waiting " + retriesTimeout + " ms");
                        }
                        Thread.sleep(retriesTimeout);
                    } catch (InterruptedException e) {
                        if (connection.logger.isDebugEnabled()) {
                            connection.logger.debug("sleep interrupt");
                        }
                        // An interrupt during the pause ends retrying and is treated as a failure.
                        break;
                    }
                }
            } else {
                if (connection.logger.isDebugEnabled()) {
                    connection.logger.debug("connection thread quit by cancel");
                }
                // ThreadState: active attemps was cancelled
                break;
            }
        }

        // Final cleaning connection thread
        synchronized (connection) {
            // Runs under the connection lock that WriteThread also holds while writing.
            connection.clearConnectingThread();
        }

        // Open by connection thread
        if (!failed) {
            connection.startReaderThread();
        } else {
            // Every failed exit, including cancel, interrupt and exhausted retries, is reported as
            // CONNECTION_FAILED.
            connection.disconnect();

            // If connection failed call callback listener to notify
            connection.listener.onFailure(new GetBlueException(GetBlueException.CONNECTION_FAILED));
        }

    }
}
