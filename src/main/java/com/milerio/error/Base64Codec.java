/*
 * Converts between base 64 text and bytes with android.util.Base64; decode reports every bad input
 * as DecodeException, and encode writes no line breaks.
 */
package com.milerio.error;

import android.util.Base64;

import com.milerio.license.util.DecodeException;

/**
 * Base 64 text to bytes and back.
 */
public final class Base64Codec {

	/**
	 * Decodes base 64 text; line breaks and other white space are skipped.
	 *
	 * @throws DecodeException if the text is not valid base 64.
	 */
	public static byte[] decode(String text) {
		// Android's decoder skips any character outside the alphabet, so those are refused here.
		if (!text.matches("[A-Za-z0-9+/=\\s]*")) {
			// For example, 'ab_c' stops here, since '_' is outside the pattern.
			throw new DecodeException("Invalid base 64 text");
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Input that passes the pattern but is still malformed, such as bad padding, ends up
			// here.
			throw new DecodeException(e.getMessage());
		}
	}

	/**
	 * Encodes bytes as one line of base 64 text.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
