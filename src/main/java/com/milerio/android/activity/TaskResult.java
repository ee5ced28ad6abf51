package com.milerio.android.activity;

/**
 * A task whose result is a {@link #getMessage() message} that will be displayed to the user.
 */
public abstract class TaskResult implements Task
{
    /**
     * Subclasses must implement this method to describe success or failure
     * 
     * @return the message to display to the user
     */
    abstract public String getMessage();
}
