package com.milerio.commons.b;

import com.milerio.commons.c.ConversionException;

/**
 * A recordset abstraction to evaluate SQL statements.
 */
public interface RecordSet
{
	/**
	 * Sets a whole record to the given index.
	 * @param rowIndex position of the row.
	 * @param record new field values.
	 * @throws ConversionException when a value cannot be converted.
	 */
	public void set(int rowIndex, Object record) throws ConversionException;

	/**
	 * Adds a cell at the given index.
	 * @param cellIndex position of the new cell.
	 * @param value the cell value.
	 */
	public void put(int cellIndex, Object value);

	/**
	 * Resets the recordset size to zero.
	 */
	public void clear();

	/**
	 * Retrieve the number of rows.
	 * @return the number of rows.
	 */
	public int size();

	/**
	 * Retrieve the last inserted row id.
	 * @return the rowid related number.
	 */
	public long getRowId();

	/**
	 * Writes the value of the cell at the given position.
	 * 
	 * @param cellIndex
	 *            position of cell.
	 * @param value
	 *            the cell value.
	 * 
	 * @throws ConversionException
	 *             when a value cannot be converted.
	 */
	public void write(int cellIndex, Object value) throws ConversionException;

}
