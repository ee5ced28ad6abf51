/*
 * Applies license updates to the GooglePlayBillingLicense activity carried in obj, on the
 * handler's thread. Updates are skipped while that activity is not active.
 */
package com.milerio.android.activity;

import android.os.Handler;
import android.os.Message;

final class LicenseUpdateHandler    extends Handler
{
    @Override
    public final void handleMessage(Message msg)
    {
        GooglePlayBillingLicense activity = (GooglePlayBillingLicense) msg.obj;
        if (activity.active)
        {
            switch (msg.what)
            {
                // Kind 1 refreshes the license list and hides progress; kinds 2 and 3 show the
                // managed dialog with the same id.
                case 1:
                {
                    ((LicenseItemAdapter) activity.licenseList.getAdapter()).notifyDataSetChanged();
                    activity.showProgress(false);
                }
                break;
                case 2:
                {
                    activity.showDialog(2);
                }
                break;
                case 3:
                {
                    activity.showDialog(3);
                }
                break;
            }
        }
    }
}
