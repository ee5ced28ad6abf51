package com.milerio.android.activity;

/**
 * Runs a {@link Task} and reports its result to the {@link TaskManager}.
 */
final class TaskRunner    implements Runnable
{
	final TaskManager manager;
    int taskId;
    Task task;
    Throwable error;
    private Thread thread;

    TaskRunner(TaskManager manager)
    {
        this.manager = manager;
    }
    /**
     * True only while thread is set; run sets it on start and clears it before reporting.
     */
    public final boolean isRunning()
    {
        return this.thread != null;
    }
    @Override
    public final void run()
    {
        this.thread = Thread.currentThread();
        this.error = null;
        try
        {
            // Any Throwable from the task is stored as the error instead of propagating.
            this.task.run();
        }
        catch (Throwable throwable)
        {
            this.error = throwable;
        }
        // Cleared before dispatch, so setListener called afterwards sees no running task.
        this.thread = null;
        this.manager.dispatchResult();
    }
}
