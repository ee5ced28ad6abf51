/*
 * Severity of a ScanSnapshot message; it decides the visibility rules.
 */
package com.milerio.android.bluescanner;

public enum Level
{
	INFO, 
	ERROR;
}
