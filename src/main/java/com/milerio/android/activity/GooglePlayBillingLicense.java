/*
 * onCreate builds the list, has the adapter query item details through BillingLicense, and starts
 * validation. A list click starts a purchase. onActivityResult hands the purchase result to the
 * license and validates again when handleResult returns true. Each call gets a fresh
 * BillingCallbackAdapter around this activity, and onDestroy resets the license. active records
 * whether the activity is in the foreground, and licenseMessage holds the text that
 * onLicenseReported shows.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.a.a_2;
import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.license.BillingLicense;

/**
 * Lists the licenses sold through Google Play in-app billing, buys the one the user picks and
 * reports whether a license was acquired.
 */
public final class GooglePlayBillingLicense extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so one handler is shared by every instance of the activity.
     */
    static final Handler handler = new LicenseUpdateHandler();

    /**
     * True only between onResume and onPause.
     */
    boolean active;

    ListView licenseList;

    /**
     * Must be set before onLicenseReported runs, since the posted Toast reads it later on the UI
     * thread.
     */
    String licenseMessage;

    private View progress;

    private BillingLicense license;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_play_billing);
        progress = findViewById(R.id.billing_progress);

        final LicenseItemAdapter adapter = new LicenseItemAdapter(this, this);
        licenseList = (ListView) findViewById(R.id.billing_list);
        licenseList.setAdapter(adapter);
        licenseList.setOnItemClickListener(this);

        // The license must exist before the item query and validation below, which both use it.
        license = new BillingLicense(new a_2(this));
        adapter.queryItemDetails(TApplication.getTestProductIds(), license);
        license.validate(new BillingCallbackAdapter(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        license.reset();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // validate is called again only when handleResult returns true for this request code and
        // data.
        if (license.handleResult(requestCode, data, new BillingCallbackAdapter(this))) {
            license.validate(new BillingCallbackAdapter(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LicenseEntry entry = (LicenseEntry) parent.getItemAtPosition(position);
        // The chosen entry's text is what gets passed to purchase.
        license.purchase(entry.text, this, new BillingCallbackAdapter(this));
    }

    void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the reported message once it is stored, on the UI thread.
     */
    void onLicenseReported() {
        // Posting through the list view runs the Toast on the UI thread, so this method may be
        // called from any thread.
        licenseList.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GooglePlayBillingLicense.this, licenseMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 2 shows the query failure text; every other id shows the not-available text.
        return new AlertDialog.Builder(this)
                .setMessage(id == 2 ? R.string.billing_query_failed : R.string.billing_not_available)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
