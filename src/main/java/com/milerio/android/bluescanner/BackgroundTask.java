/*
 * Work that ProgressTaskDialog runs on a worker thread, then reports as finished.
 */
package com.milerio.android.bluescanner;

public interface BackgroundTask {

	public void execute() throws InterruptedException;

	public void onFinished();
}
