/*
 * A server response that carries an error code and its message.
 */
package com.milerio.license2;

public interface ErrorResponse extends ServerResponse {
    String getCode();

    String getMessage();
}
