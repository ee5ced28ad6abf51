/*
 * Holds fixed int string resource ids for the title, error, done and hint texts.
 */
package com.milerio.android.bluescanner;

public final class ScanStringIds
{
	public final static int STRING_TITLE = 0x7f0f0000;

	public final static int STRING_ERROR = 0x7f0f0001;
	public final static int STRING_DONE = 0x7f0f0006;
	public final static int STRING_HINT = 0x7f0f0004;
}
