/*
 * Runnable whose run calls startWizard on the WizardStartActivity it was created with.
 */
package com.milerio.android.bluescanner.activity;

final class WizardStartRunnable implements Runnable {

   final WizardStartActivity activity;

   WizardStartRunnable(WizardStartActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {

      activity.startWizard();
   }
}
