package com.milerio.getblue;

/**
 * The <code>WriteThread</code> class implements the data write thread.
 */
final class WriteThread extends Thread {

    final GetBlueReader connection;

    /**
     * Its disposed flag gates writing, and a blocking write error shuts it down.
     */
    private ReadThread worker;

    byte[] data;

    int offset;

    int length;

    private boolean done;

    /**
     * Initialize the internal variables and store the reference of the main connection class.
     * 
     * @param connection A reference of the main connection class.
     * @param worker A reference of the reader thread.
     * @param data
     * @param offset of <code>data</code> array to start the data
     * @param length of data to write
     */
    WriteThread(final GetBlueReader connection, final ReadThread worker, final byte[] data,
            final int offset, final int length) {
        super();

        this.connection = connection;
        this.worker = worker;

        this.data = data;
        this.offset = offset;
        this.length = length;

        this.done = false;
    }

    /**
     * Write the data to the datasource and notify the listener.
     */
    @Override
    public final void run() {
        // The connect and read threads run their clean-up under this same lock, so that clean-up
        // cannot interleave with a write.
        synchronized (connection) {

            // Don't write if connection or output is null or if the working is disposed
            if ((connection.datasource == null) || (worker.disposed)) {
                setDone(false);
                return;
            }

            GetBlueException outputException = null;

            try {
                // Send the data
                connection.datasource.write(data, offset, length);
            } catch (ConnectionException e) {
                outputException = e;
                if (e.isBlocker()) {
                    connection.logger
                            .warn("connection lost while sending data", outputException);
                    // shutdown notifies onFailure, so onWritten is skipped for blocking errors.
                    worker.shutdown(outputException);
                    setDone(false);
                    return;
                }
            } catch (GetBlueException e) {
                outputException = e;
            }

            // Notify the listener of the write result
            connection.listener.onWritten(outputException);

            // True only when the write succeeded; false also means the write has not run yet.
            setDone(outputException == null);
        }
    }

    /**
     * Locks this thread object, not the connection.
     */
    synchronized final boolean isDone() {
        return done;
    }

    synchronized private void setDone(boolean done) {
        this.done = done;
    }
}
