/*
 * Checks that BackgroundTaskController shows the factory's progress dialog when a task starts, and
 * that a TaskRunner reports itself running while its task executes.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application takes the place of the app's own, so the app's start-up does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTasksTest {

  @Test
  public void progressDialogShowsWhileTheTaskRuns() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Dialog progress = new Dialog(activity);
    BackgroundTaskController controller = new BackgroundTaskController();
    controller.attach(activity);
    controller.startTask(() -> { }, new DialogFactory() {
      public Dialog createDialog() {
        return new Dialog(activity);
      }

      // Returns the prepared dialog so the test can check that the controller showed it.
      public Dialog createProgressDialog(Runnable work) {
        return progress;
      }
    });
    assertTrue(progress.isShowing());
  }

  @Test
  public void taskCountsAsRunningWhileItRuns() {
    TaskRunner runner = new TaskRunner(TaskManager.getInstance());
    boolean[] running = new boolean[1];
    runner.task = () -> running[0] = runner.isRunning();
    // run executes the task on this thread, so running[0] is set by the time run returns.
    runner.run();
    assertTrue(running[0]);
  }
}
