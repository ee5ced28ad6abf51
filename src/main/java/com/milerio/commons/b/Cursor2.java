package com.milerio.commons.b;

/**
 * A pointer to the rows of a result set.
 */
public interface Cursor2
{
	/**
	 * Reads a number from the current row.
	 *
	 * @param index position to read.
	 * @return a number or null.
	 */
	public Number getNumber(int index);

	/**
	 * Reads a long number from the current row.
	 *
	 * @param index position to read.
	 * @return a number or null.
	 */
	public Long getLong(int index);

	/**
	 * Reads a decimal number from the current row.
	 *
	 * @param index position to read.
	 * @return a number or null.
	 */
	public Number getDecimal(int index);

	/**
	 * Reads an optional string.
	 *
	 * @param index the column index.
	 * @return An optional read string instance.
	 */
	public String getString(int index);

    /**
     * Move to the next available row.
     *
     * @return true if there is another row, false if there are no more rows.
     */
    public boolean next();

    /**
     * Closes the cursor and frees all resources.
     */
    public void close();
}
