/*
 * Turns TaskListener calls made on any thread into Messages and replays them to the current
 * listener on the thread whose looper runs this handler. The call kind goes in what, the task id
 * in arg1, and the task or the error in obj. Messages that are handled while no listener is set
 * are dropped.
 */
package com.milerio.android.activity;

import android.os.Handler;
import android.os.Message;

/** Implements a {@link Handler} that forwards {@link TaskListener} calls to the listener on the handler's thread. */
public final class CallbackHandler extends Handler implements TaskListener
{
	/**
	 * These are the message kinds carried in what; they only need to differ from each other.
	 */
	private static final int
	    TASK_STARTED  = 0,
	    TASK_RUNNING  = 1,
	    TASK_FINISHED = 2;
	
    private TaskListener listener;
    public final void setListener(TaskListener listener)
    {
        this.listener = listener;
    }
    public final boolean hasListener()
    {
        return this.listener != null;
    }
    @Override
    public final void onTaskStarted(int taskId, Task task)
    {
        Message message = obtainMessage(TASK_STARTED, taskId, 0, task);
        message.sendToTarget();
    }
    @Override
    public final void onTaskRunning(int taskId, Task task)
    {
        Message message = obtainMessage(TASK_RUNNING, taskId, 0, task);
        message.sendToTarget();
    }
    @Override
    public final void onTaskFinished(int taskId, Task task, Throwable error)
    {
        // Only one object fits in obj, so a non-null error replaces the task; handleMessage tells
        // the two apart by type.
        Message message = obtainMessage(TASK_FINISHED, taskId, 0, error == null ? task : error);
        message.sendToTarget();
    }
    @Override
    public final void handleMessage(Message message)
    {
        // The listener is read once, so the null check and the call below use the same listener
        // even if setListener runs meanwhile.
        TaskListener list = this.listener;
        if (list != null)
        {
            int taskId = message.arg1;
            switch (message.what)
            {
                case TASK_STARTED:
                {
                    list.onTaskStarted(taskId, (Task) message.obj);
                }
                break;
                case TASK_RUNNING:
                {
                    list.onTaskRunning(taskId, (Task) message.obj);
                }
                break;
                case TASK_FINISHED:
                {
                    // Anything that is not a Task is taken as the error, so a finish with both
                    // task and error null arrives as onTaskFinished(id, null, null).
                    if (message.obj instanceof Task)
                    {
                        list.onTaskFinished(taskId, (Task) message.obj, null);
                    }
                    else
                    {
                        list.onTaskFinished(taskId, null, (Throwable) message.obj);
                    }
                }
                break;
            }
        }
    }
}
