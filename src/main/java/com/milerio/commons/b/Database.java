package com.milerio.commons.b;

/**
 * Database session abstraction.
 */
public interface Database
{
    /**
     * Prepares a statement whose parameters are bound before it runs.
     * 
     * @param dql
     *            sql text.
     * @param parameterCount
     *            the number of parameters.
     * @return a new RecordSet.
     */
    public RecordSet compileStatement(String dql, int parameterCount);

    /**
     * Opens a new cursor from the given statement.
     * 
     * @param dql
     *            sql text.
     * @return a cursor over the result.
     */
    public Cursor2 openCursor(String dql);

    /**
     * Execute statement as non query SQL.
     * 
     * @param dml
     *            statement to execute.
     */
    public int executeUpdate(String dml);

    /**
     * Executes the given DML text.
     * @param dml
     *            statement to execute.
     */
    public void execute(String dml);

    /**
     * Commit pending update execution on database.
     */
    public void commit();
}
