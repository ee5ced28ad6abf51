/*
 * Handles a dialog button that buys a license. It opens either the in-app billing activity or the
 * purchase URI from resources, depending on whether the application reports billing as available.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milerio.android.R;
import com.milerio.android.TApplication;

public final class BuyLicenseClickListener implements DialogInterface.OnClickListener
{
    private Activity activity;

    public BuyLicenseClickListener(Activity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Activity activity = this.activity;
        int uri_resource = R.string.buy_license_uri;
        Intent intent = null;
        TApplication app = (TApplication) activity.getApplication();
        // The button index is never read, so every button wired to this listener does the same
        // thing. Without billing, the URI is opened through a plain ACTION_VIEW intent.
        if (app.isGooglePlayBillingAvailable())
        {
            intent = new Intent(activity, GooglePlayBillingLicense.class);
        }
        else
        {
            String uri = activity.getString(uri_resource);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        this.activity.startActivity(intent);
    }
}
