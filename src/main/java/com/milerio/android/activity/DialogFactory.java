package com.milerio.android.activity;

import android.app.Dialog;

/**
 * Creates the dialogs for a {@link BackgroundTaskController}.
 */
public interface DialogFactory
{
    /**
     * Creates the Dialog shown while a task is running
     */
    Dialog createDialog();
    /**
     * Creates the Dialog shown after a task has finished; receives the work of the task.
     */
    Dialog createProgressDialog(Runnable work);
}
