package com.milerio.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

/**
 * A controller to handle time-consuming background tasks.
 * <p>
 * It shows the dialogs of a {@link DialogFactory} while the task runs and after it has finished,
 * and shows them again when an activity is attached anew.
 *
 * @see BackgroundTask
 * @see DialogFactory
 */
public final class BackgroundTaskController
{
    private Dialog dialog;
    private Activity activity;
    private BackgroundTask task;
    public BackgroundTaskController ()
    {
        this.task = null;
        this.dialog = null;
    }
    /**
     * Only one task at a time. A new one starts only when none exists or the last has FINISHED;
     * otherwise this returns false.
     */
    public final boolean startTask(Runnable work, DialogFactory factory)
    {
        boolean taskStarted = false;
        if (this.task == null || this.task.getStatus () == AsyncTask.Status.FINISHED)
        {
            this.task = new BackgroundTask(this, work, factory);
            this.task.execute();
            taskStarted = true;
        }
        return taskStarted;
    }
    /**
     * Shows the running dialog if the task is RUNNING. Any other status, PENDING included, shows
     * the finished dialog and drops the task.
     */
    public final void attach(Activity activity)
    {
        this.activity = activity;
        if (this.task != null)
        {
            this.updateDialog(this.task.getStatus() == AsyncTask.Status.RUNNING);
        }
    }
    public final void detach()
    {
        this.activity = null;
        if (this.dialog != null)
        {
            // Dismissed here; attach shows the dialog again.
            this.dialog.dismiss();
        }
        this.dialog = null;
    }
    /**
     * Returns false and shows nothing while no activity is attached. A task that finishes then
     * stays FINISHED, and the next attach shows its finished dialog.
     */
    boolean updateDialog(boolean showProgress)
    {
        boolean result = false;
        if (this.activity != null)
        {
            // dismiss existing dialog
            if (this.dialog != null)
            {
                this.dialog.dismiss();
                this.dialog = null;
            }
            // the task is running
            if (showProgress)
            {
                this.dialog = this.task.dialogFactory.createProgressDialog(this.task.work);
            }
            else
            {
                // the task has finished
                this.dialog = this.task.dialogFactory.createDialog();
                // Dropped so a later attach does not show the finished dialog again.
                this.task = null;
            }
            this.dialog.show();
            result = true;
        }
        return result;
    }
}
