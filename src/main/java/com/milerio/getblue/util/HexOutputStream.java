/*
 * Renders bytes as uppercase two-digit hex pairs separated by single spaces, either streamed to a
 * wrapped OutputStream through write or built in one string by the static toHex. flush and close
 * pass through to the wrapped stream.
 */
package com.milerio.getblue.util;

import java.io.IOException;
import java.io.OutputStream;

public final class HexOutputStream extends OutputStream {


	// *****************************************************************************************************************
	// STATIC ATTRIBUTES
	// *****************************************************************************************************************

	private final static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


	// *****************************************************************************************************************
	// ATTRIBUTES
	// *****************************************************************************************************************

	private OutputStream out;
	/**
	 * True until the first byte is written; after that each pair is prefixed by a space, so the
	 * output never starts with one.
	 */
	private boolean atStart;


	// *****************************************************************************************************************
	// CONSTRUCTORS
	// *****************************************************************************************************************

	public HexOutputStream( OutputStream out ) {
		this.out = out;
		this.atStart = true;
	}


	// *****************************************************************************************************************
	// PUBLIC METHODS
	// *****************************************************************************************************************

	/**
	 * @see OutputStream#write(int)
	 */
	@Override
	public void write( int b ) throws IOException {
		if ( this.atStart )
			this.atStart = false;
		else
			this.out.write( ' '  );

		// Masking with 0xFF first keeps a negative int from indexing out of range; for b = -1 the
		// value is 255, so both nibbles are 15 and the pair is "FF".
		int ib = (( b & 0x000000FF ) >> 4 );
		String hs = String.valueOf( HEX_DIGITS[ ib ] );

		ib = (( b & 0x000000FF ) & 0x0F );
		hs += String.valueOf( HEX_DIGITS[ ib ] );
		this.out.write( hs.getBytes() );
	}


	/**
	 *  @see OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	/**
	 *  @see OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// The null check turns a second close into a no-op, since the first close drops the
		// reference.
		if ( this.out != null ) {
			this.out.close();
			this.out = null;
		}
	}


	/**
	 * Convert a byte array to a hex representation
	 *
	 * @param toHex the byte array to convert
	 * @return the hex representation
	 */
	public static String toHex( byte[] toHex ) {
		// Null input yields null, and an empty array yields an empty string.
		String result = null;
		if ( toHex == null )
			result = null;
		else {
			int rawChar;
			int i;
			int length = toHex.length;
			StringBuffer printable = new StringBuffer();

			for ( i = 0; i < length; i++ ) {

				// The & 255 maps a signed byte to 0..255, so byte -16 becomes 240 and prints as
				// "F0".
				rawChar = toHex[ i + 0 ] & 255;

				printable.append(( i == 0 ? "" : " " ));
				printable.append( HEX_DIGITS[ rawChar >> 4 ] );
				printable.append( HEX_DIGITS[ rawChar & 0x0F ] );
			}

			result = printable.toString();
		}
		return result;
	}
}
