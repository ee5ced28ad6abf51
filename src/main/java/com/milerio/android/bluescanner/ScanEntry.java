package com.milerio.android.bluescanner;

/**
 * Pairs a label and code with their ScanDefinition. No field changes after construction.
 */
public final class ScanEntry
{
	final ApplicationIdentifierParser owner;
	
	// Label
	private String label;
	// Code
	private String code;
	// Definition in owner
	private ScanDefinition info;

	public ScanEntry(ApplicationIdentifierParser owner, ScanDefinition info, String label,
			String code)
	{
		this.owner = owner;
		
		this.info = info;
		this.label = label;
		this.code = code;
	}

	/**
	 * Get label
	 * 
	 * @return Label
	 */
	public final String getLabel()
	{
		return label;
	}

	/**
	 * Get info
	 * 
	 * @return Info
	 */
	public final ScanDefinition getInfo()
	{
		return info;
	}

}
