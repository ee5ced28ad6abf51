package com.milerio.getblue;

@SuppressWarnings("serial")
public final class ConnectionException extends GetBlueException {

    /**
     * Defaults to false, so the message constructor always makes a non-blocking error that readers
     * and writers log and then continue after.
     */
    private boolean blocker = false;

    /**
     * Create a custom read/write exception
     * 
     * @param isInputException true for a read error, false for a write error
     * @param message the error message
     */
    public ConnectionException(boolean isInputException, String message) {
        super((isInputException) ? ERROR_READ : ERROR_WRITE, message);
    }

    /**
     * Create an exception using the state of device
     * 
     * @param state of the device
     */
    public ConnectionException(final State state) {
        // The code comes from the state mapping in GetBlueException; CONNECTED maps to
        // CONNECTION_IS_NULL.
        super(state, null);

        // Blocker unless the device is still connected
        this.blocker = (state != State.CONNECTED);
    }

    public ConnectionException(boolean isInputException, boolean blocker, Throwable nestedException) {
        super((isInputException) ? ERROR_READ : ERROR_WRITE, nestedException);

        this.blocker = blocker;
    }

    public final boolean isBlocker() {
        return blocker;
    }
}
