package com.milerio.getblue;

/**
 * The general exception of the GetBlue library, carrying an error code.
 */
public class GetBlueException extends Exception {

    /**
     * Service not available
     */
    public static final int DEVICE_SERVICE_STOPPED = 70;

    /**
     * Error in connect the service
     */
    public static final int DEVICE_SERVICE_ERROR = 80;

    /**
     * The device is not accessible
     */
    public static final int DEVICE_NOT_ACCESSIBLE = 90;

    /**
     * The connection of data source is unauthenticated
     */
    public static final int DEVICE_UNAUTHENTICATED = 91;

    /**
     * No connection is active
     */
    public static final int CONNECTION_IS_NULL = 100;

    /**
     * An error occurs trying to open a connection
     */
    public static final int CONNECTION_OPEN_FAIL = 101;

    /**
     * The maximal number of attempt to open a connection are finished
     */
    public static final int CONNECTION_FAILED = 102;

    /**
     * An error occurs trying to close a connection
     */
    public static final int CONNECTION_CLOSE_FAIL = 103;

    /**
     * Error in reading last data
     */
    public static final int ERROR_READ = 200;

    /**
     * Write last data fail
     */
    public static final int ERROR_WRITE = 201;

    /**
     * Set by every constructor; it need not be one of the constants above.
     */
    private int code;

    public GetBlueException(int code) {
        // The message is the code's description, so getMessage matches getCode.
        super(describe(code));

        this.code = code;
    }

    /**
     * Unlisted codes still get a message, for example 42 gives "Unknow error code 42".
     */
    private static String describe(int code) {
        String description = null;

        // Take the description depending on the error code
        switch (code) {
        case GetBlueException.DEVICE_SERVICE_STOPPED:
            description = "The device service is stopped";
            break;
        case GetBlueException.DEVICE_SERVICE_ERROR:
            description = "Error while starting the device service";
            break;
        case GetBlueException.DEVICE_NOT_ACCESSIBLE:
            description = "Device is no accessible";
            break;
        case GetBlueException.DEVICE_UNAUTHENTICATED:
            description = "Device is unauthenticated";
            break;
        case GetBlueException.CONNECTION_OPEN_FAIL:
            description = "Error while opening connection";
            break;
        case GetBlueException.CONNECTION_CLOSE_FAIL:
            description = "Error while closing connection";
            break;
        case GetBlueException.CONNECTION_IS_NULL:
            description = "No connection is active";
            break;
        case GetBlueException.CONNECTION_FAILED:
            description = "Too many attemps";
            break;
        case GetBlueException.ERROR_READ:
            description = "Error while reading data";
            break;
        case GetBlueException.ERROR_WRITE:
            description = "Error while writing data";
            break;
        default:
            description = "Unknow error code " + code;
            break;
        }

        return description;
    }

    /**
     * Create an exception based on the current state of connection.
     * 
     * @param state Current connection device state.
     */
    public GetBlueException(final State state) {
        this(state, null);
    }

    /**
     * Create an exception based on the current state of connection.
     * 
     * @param state Current connection device state.
     * @param nestedException
     */
    public GetBlueException(final State state, Throwable nestedException) {
        // The message names the state, for example "Invalid state CONNECTING"; state must not be
        // null, because the switch below throws NullPointerException on null.
        super("Invalid state " + state, nestedException);

        // Associate the error code
        switch (state) {
        case SERVICE_UNAVAILABLE:
            code = GetBlueException.DEVICE_SERVICE_STOPPED;
            break;
        case ACCESSIBLE:
            code = GetBlueException.DEVICE_NOT_ACCESSIBLE;
            break;
        case UNAUTHENTICATED:
            code = GetBlueException.DEVICE_UNAUTHENTICATED;
            break;
        default:
            code = GetBlueException.CONNECTION_IS_NULL;
            break;
        }
    }
    
    /**
     * Create an exception based on the a nested exception code.
     * 
     * @param code Error code.
     * @param nestedException
     */
    public GetBlueException(int code, Throwable nestedException) {
        // The message is copied from the nested exception and is null when that exception is null
        // or has no message.
        super((nestedException != null) ? nestedException.getMessage() : null, nestedException);
        
        this.code = code;
    }

    /**
     * @param code
     * @param message
     */
    public GetBlueException(int code, String message) {
        // The message is used as given; describe is not consulted.
        super(message);
        
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
