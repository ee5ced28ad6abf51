/*
 * Dialog cancel listener that finishes its owning DemoJammerActivity whenever the dialog is
 * cancelled, for example by the back key.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {

   final DemoJammerActivity activity;

   /**
    * Sole constructor
    * 
    * @param ownerActivity
    *           is the owner activity
    */
   CancelFinishListener(final DemoJammerActivity ownerActivity) {

      super();

      activity = ownerActivity;
   }

   @Override
   public void onCancel(final DialogInterface dialog) {

      activity.finish();
   }
}
