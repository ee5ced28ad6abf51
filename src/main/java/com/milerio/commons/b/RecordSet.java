package com.milerio.commons.b;

import com.milerio.commons.c.ConversionException;

/**
 * A recordset abstraction to evaluate SQL statements.
 */
public interface RecordSet
{
	/**
	 * Binds a value as a double to the given parameter.
	 * @param column position of the parameter, from 1.
	 * @param value the parameter value.
	 * @throws ConversionException when a value cannot be converted.
	 */
	public void bindDouble(int column, Object value) throws ConversionException;

	/**
	 * Binds a value as a string to the given parameter.
	 * @param column position of the parameter, from 1.
	 * @param value the parameter value.
	 */
	public void bindString(int column, Object value);

	/**
	 * Runs the statement.
	 */
	public void execute();

	/**
	 * Runs the statement as an update or delete.
	 * @return the number of rows.
	 */
	public int executeUpdate();

	/**
	 * Runs the statement as an insert.
	 * @return the rowid related number.
	 */
	public long executeInsert();

	/**
	 * Binds a value as a long to the given parameter.
	 * 
	 * @param column
	 *            position of the parameter, from 1.
	 * @param value
	 *            the parameter value.
	 * 
	 * @throws ConversionException
	 *             when a value cannot be converted.
	 */
	public void bindLong(int column, Object value) throws ConversionException;

}
