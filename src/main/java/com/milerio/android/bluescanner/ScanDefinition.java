package com.milerio.android.bluescanner;

/**
 * name and hasDecimals are package-visible and not final, so package code may change them. title
 * and items stay fixed; value changes through setValue.
 */
public final class ScanDefinition
{
	final ApplicationIdentifierParser owner;
	
	// Application id
	String name;
	// Title
	private String title;
	// Value
	private String value;
	// Fields
	private ScanField[] items;
	// A decimals digit follows the application id
	boolean hasDecimals;

	public ScanDefinition(ApplicationIdentifierParser owner, String name, String title, String value,
			ScanField[] items)
	{
		// The short form has no decimals digit (hasDecimals false).
		this(owner, name, title, value, items, false);
	}

	public ScanDefinition(ApplicationIdentifierParser owner, String name, String title, String value, ScanField[] items,
			boolean hasDecimals)
	{
		this.owner = owner;
		
		this.name = name;
		this.title = title;
		this.value = value;
		this.items = items;
		this.hasDecimals = hasDecimals;
	}

	/**
	 * Get name
	 * 
	 * @return Name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Get application identifier
	 * 
	 * @return Application identifier, the name
	 */
	public final String getAi()
	{
		return name;
	}

	/**
	 * Get description
	 * 
	 * @return Description, the value
	 */
	public final String getDescription()
	{
		return value;
	}

	/**
	 * Get value
	 * 
	 * @return Value
	 */
	public final String getValue()
	{
		return value;
	}
	
	/**
	 * Get title
	 * 
	 * @return Title
	 */
	public final String getTitle()
	{
		return title;
	}
	
	/**
	 * Get entries
	 * 
	 * @return Entries
	 */
	public final ScanField[] getItems()
	{
		// Returns the internal array itself, so changing its elements changes this definition.
		return items;
	}
	
	/**
	 * Set a value
	 * 
	 * @param value
	 *            New value
	 */
	public final void setValue(String value)
	{
		this.value = value;
	}
}
