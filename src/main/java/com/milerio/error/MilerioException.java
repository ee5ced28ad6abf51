/*
 * Checked exception with an optional message; it adds no state of its own.
 */
package com.milerio.error;

public final class MilerioException extends Exception {

	public MilerioException() {

	}

	public MilerioException(String message) {

		super(message);
	}
}
