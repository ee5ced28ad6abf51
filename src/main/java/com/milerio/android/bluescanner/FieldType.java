/*
 * Value kinds that a ScanField can carry in its type field.
 */
package com.milerio.android.bluescanner;

public enum FieldType
{
	Number, FloatingPointNumber, Date, Anything
}
