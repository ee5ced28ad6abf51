package com.milerio.android.activity;

/**
 * TaskManager is the interface to {@link Task Tasks} that may take some time to execute and therefore
 * should not be executed in the UI thread.
 * <p/>
 * It reports the state of the task to the current {@link TaskListener}.
 */
public final class TaskManager
{
    private static TaskManager instance;
    /**
     * Created on the first call.
     */
    public static TaskManager getInstance()
    {
        if (instance == null)
        {
            instance = new TaskManager();
        }
        return instance;
    }
    /**
     * Created when the class is initialized, so messages run on the Looper of the thread that
     * first uses TaskManager.
     */
    private static CallbackHandler handler = new CallbackHandler();

    private TaskRunner runner = new TaskRunner(this);

    private TaskManager()
    {
    }
    /**
     * A running task is reported as running. Otherwise any finished result still held is delivered
     * now.
     */
    public final void setListener(TaskListener listener)
    {
        handler.setListener(listener);
        Task task = this.runner.task;
        if (this.runner.isRunning())
        {
            handler.onTaskRunning(this.runner.taskId, task);
        }
        else
        {
            this.dispatchResult();
        }
    }
    public static void clearListener()
    {
        handler.setListener(null);
    }
    /**
     * Clearing task after handing it over means each result is delivered at most once. Without a
     * listener the result is kept for the next setListener.
     */
    final void dispatchResult()
    {
        if (handler.hasListener() && this.runner.task != null)
        {
            handler.onTaskFinished(this.runner.taskId, this.runner.task, this.runner.error);
            this.runner.task = null;
        }
    }
}
