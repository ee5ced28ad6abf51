package com.milerio.android.activity;

import android.app.Dialog;

/**
 * Creates the dialogs for a {@link BackgroundTaskController}.
 */
public interface DialogFactory
{
    /**
     * Creates the Dialog shown after a task has finished
     */
    Dialog createDialog();
    /**
     * Creates the progress Dialog shown while a task is running; receives the work of the task.
     */
    Dialog createProgressDialog(Runnable work);
}
