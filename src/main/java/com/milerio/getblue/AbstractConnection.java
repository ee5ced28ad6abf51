/*
 * Implements the Connection lifecycle on top of a Device supplied by a subclass. It keeps a cached
 * State that open, close, read and write all consult through getState. getState probes the device
 * on each call and reuses the cached value only while the device is connected and that value is
 * ready. open and close move the state to CONNECTED or DISCONNECTED, and dispose clears it. Read
 * and write errors flagged as blockers close the connection before they are rethrown.
 */
package com.milerio.getblue;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

public abstract class AbstractConnection implements Connection {

    protected static final Logger logger = LoggerFactory.getLogger("GetBlueDatasource");

    /**
     * Last state computed or set here; it is null until the first getState and again after
     * dispose, which makes getState probe the device.
     */
    private State state = null;

    @Override
    public final State getState() {
        // Fallback if a device probe throws: the error is logged, and SERVICE_UNAVAILABLE is both
        // returned and cached.
        State value = State.SERVICE_UNAVAILABLE;

        try {
            Device device = getDevice();

            if (!device.isConnected()) {
                value = State.SERVICE_UNAVAILABLE;
            } else if (state == null || !state.isReady()) {
                if (!device.isAccessible()) {
                    value = State.ACCESSIBLE;
                } else if (!device.isAuthenticated()) {
                    value = State.UNAUTHENTICATED;
                } else {
                    value = State.DISCONNECTED;
                }
            } else {
                value = state;
            }
        } catch (Throwable e) {
            logger.error("Error while reading state", e);
        }

        // Every result, the fallback included, overwrites the cache.
        return state = value;
    }

    /**
     * Returns true only when this call connected the device, and false when the state was already
     * CONNECTING or CONNECTED. States before DISCONNECTED throw with a code taken from the state,
     * e.g. UNAUTHENTICATED maps to DEVICE_UNAUTHENTICATED.
     */
    @Override
    public final boolean open(ConnectionHandler handler) throws GetBlueException {
        boolean output = false;

        // Get the current state
        State state = getState();

        // Check if the device is ready
        if (!state.isReady()) {
            throw new GetBlueException(state);
        }

        logger.debug("openConnection state=" + state);

        if (state != State.CONNECTING && state != State.CONNECTED) {
            state = State.CONNECTING;

            try {
                // Connect device
                getDevice().connect(handler);

                // Set connected state
                this.state = State.CONNECTED;

                logger.debug("Connection opened");

                // Return success
                output = true;
            } catch (Exception exception) {
                state = State.DISCONNECTED;

                // Any Exception from connect is wrapped with CONNECTION_OPEN_FAIL.
                throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, exception);
            }
        }

        return output;
    }

    /**
     * Returns false when the state is already DISCONNECTING or DISCONNECTED. Otherwise it
     * disconnects and returns true, and the finally block leaves the state DISCONNECTED even when
     * disconnect throws.
     */
    @Override
    public final boolean close() throws GetBlueException {
        boolean output = true;

        // Read the current state
        State state = getState();

        logger.debug("closeConnection state=" + state);

        if (state != State.DISCONNECTING && state != State.DISCONNECTED) {
            // Set connection closing state
            this.state = State.DISCONNECTING;

            try {
                boolean inputAndOutputClosed = false;
                // closeAll is true only when the device no longer reports itself connected.
                if (!getDevice().isConnected()) {
                    inputAndOutputClosed = true;
                }
                
                // Close device
                getDevice().disconnect(inputAndOutputClosed);

                logger.debug("Connection closed - closeAll="+inputAndOutputClosed);
            } catch (Exception exception) {
                throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, exception);
            } finally {
                // Change state to disconnected
                this.state = State.DISCONNECTED;
            }
        } else {
            // Was already closed
            output = false;
        }

        return output;
    }

    /**
     * Any state other than CONNECTED throws a ConnectionException, which counts as a blocker for
     * those states. Otherwise the device's count is returned as is.
     */
    @Override
    public final int read(byte[] buffer, int offset, int lenght) throws GetBlueException {
        // Throws an exception if isn't connected
        State state = getState();

        if (state != State.CONNECTED) {
            throw new ConnectionException(state);
        }

        try {
            // Read some data
            return getDevice().readData(buffer, offset, lenght);
        } catch (ConnectionException e) {
            logger.debug("exception while reading", e);

            // If this exception is a blocker disconnect
            if (e.isBlocker()) {
                // If close itself throws, its GetBlueException propagates in place of e.
                close();
            }

            throw e;
        }
    }

    /**
     * Same state check and blocker handling as read, without a return value.
     */
    @Override
    public final void write(byte[] buffer, int offset, int lenght) throws GetBlueException {
        // Throw an exception if isn't connected
        if (getState() != State.CONNECTED) {
            throw new ConnectionException(state);
        }

        try {
            // Write some data
            getDevice().writeData(buffer, offset, lenght);
        } catch (ConnectionException e) {
            logger.debug("exception while writing", e);

            // If this exception is a blocker disconnect
            if (e.isBlocker()) {
                close();
            }

            throw e;
        }
    }

    /**
     * If disconnect(true) throws, the error is wrapped as CONNECTION_CLOSE_FAIL and the cached
     * state is kept; otherwise the state resets to null.
     */
    @Override
    public final void dispose() throws GetBlueException {
        logger.debug("dispose");
        try {
            // Disconnect device
            getDevice().disconnect(true);
        } catch (Exception exception) {
            throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, exception);
        }

        // Reset connection state
        this.state = null;
    }

    @Override
    public final DeviceInfo getService() {
        return getDevice();
    }

    /**
     * Called on every operation, so all probes and all I/O go through the Device returned here.
     */
    protected abstract Device getDevice();

}
