/*
 * Describes one field of a ScanDefinition: its FieldType, a length and whether it may be omitted.
 * Package code can change type and length, while optional is fixed once constructed.
 */
package com.milerio.android.bluescanner;

public final class ScanField
{
	final ApplicationIdentifierParser owner;
	
	// Type
	FieldType type;
	// Length
	int length;
	// Required / optional
	private boolean optional;

	public ScanField(ApplicationIdentifierParser owner, FieldType type, int length, boolean optional)
	{
		this.owner = owner;
		
		this.type = type;
		this.length = length;
		this.optional = optional;
	}

	public final int getLength()
	{
		return length;
	}

	public final boolean isOptional()
	{
		return optional;
	}

}
