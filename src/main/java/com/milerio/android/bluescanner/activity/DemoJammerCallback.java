/*
 * Background task that sleeps four seconds, then shows the activity's dialog with id dialogId.
 */
package com.milerio.android.bluescanner.activity;

import com.milerio.android.bluescanner.BackgroundTask;

final class DemoJammerCallback implements BackgroundTask {

   final DemoJammerActivity activity;

   private DemoJammerCallback(DemoJammerActivity activity) {
      this.activity = activity;
   }

   /**
    * The byte argument is ignored; this constructor only gives the package access to the private
    * one.
    */
   DemoJammerCallback(DemoJammerActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public void execute() throws InterruptedException {

      Thread.sleep(4000);
   }

   @Override
   public void onFinished() {

      // Show the dialog
      activity.showDialog(activity.dialogId);
   }
}
