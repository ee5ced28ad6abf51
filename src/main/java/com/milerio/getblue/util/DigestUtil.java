/*
 * Computes the MD5 hash of a string and returns it as an uppercase hexadecimal string, or null
 * when the platform offers no MD5 implementation.
 */
package com.milerio.getblue.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

	public static String hexDigest( String toDigest ) {
		String result = null;
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		}
		catch ( NoSuchAlgorithmException e ) {
			return result;
		}

		digest.update( toDigest.getBytes(), 0, toDigest.length() );
		result = new BigInteger( 1, digest.digest() ).toString( 16 ).toUpperCase();
		return result;
	}
}
