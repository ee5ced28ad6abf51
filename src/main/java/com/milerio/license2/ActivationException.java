/*
 * An activation failure that may carry a server-supplied code alongside its message.
 */
package com.milerio.license2;

public final class ActivationException extends Exception {
    private String code;

    public ActivationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ActivationException(final String message) {
        super(message);
    }

    public ActivationException(final String message, final String code) {
        super(message);
        this.code = code;
    }

    /**
     * Gives the code when the two-String constructor set one, otherwise the message.
     */
    public String getDetail() {
        return this.code == null ? super.getMessage() : this.code;
    }

    public String getCode() {
        return this.code;
    }
}
