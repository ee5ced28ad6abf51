package com.milerio.android.activity;

/**
 * An interface for UI components that want to receive status updates on background activities.
 * <p/>
 * Implementations must use the taskId to identify the task for which a notification was received.
 */
public interface TaskListener
{
    void onTaskStarted(int taskId, Task task);
    /**
     * On an error, task is null; on success, error is null.
     */
    void onTaskFinished(int taskId, Task task, Throwable error);
    void onTaskRunning(int taskId, Task task);
}
