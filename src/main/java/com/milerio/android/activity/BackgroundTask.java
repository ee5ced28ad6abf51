package com.milerio.android.activity;

import android.os.AsyncTask;

/**
 * An asynchronous task that runs the work of a {@link BackgroundTaskController} and updates its dialog
 * before and after.
 *
 * @see BackgroundTaskController
 */
final class BackgroundTask   extends AsyncTask<Object, Integer, Object>
{
    final BackgroundTaskController controller;
    int progress;
    Runnable work;
    DialogFactory dialogFactory;
    @Override
    protected final Object doInBackground(Object... parameter)
    {
        this.work.run();
        return null;
    }
    /**
     * Runs on the UI thread. If no activity is attached, the finished dialog waits for the next
     * attach.
     */
    @Override
    protected final void onPostExecute(Object unusedResult)
    {
        this.controller.updateDialog(false);
    }
    public BackgroundTask(BackgroundTaskController controller, Runnable work, DialogFactory factory)
    {
        super();
        this.progress = 0;
        this.controller = controller;
        this.work = work;
        this.dialogFactory = factory;
    }
    /**
     * Runs on the UI thread before doInBackground, so the running dialog appears first.
     */
    @Override
    protected final void onPreExecute()
    {
        this.controller.updateDialog(true);
    }
}
