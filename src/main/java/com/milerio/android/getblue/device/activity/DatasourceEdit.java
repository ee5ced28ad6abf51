/*
 * Activity with OK and Cancel buttons whose listeners report the outcome to the calling activity
 * through the activity result.
 */
package com.milerio.android.getblue.device.activity;

import android.app.Activity;
import android.os.Bundle;

import com.milerio.android.R;

/**
 * Confirms or cancels the edit of a datasource, returning RESULT_OK or RESULT_CANCELED.
 */
public final class DatasourceEdit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datasource_edit);
        findViewById(R.id.datasource_ok).setOnClickListener(new DatasourceEditOkListener(this));
        findViewById(R.id.datasource_cancel).setOnClickListener(
                new DatasourceEditCancelListener(this));
    }

    /**
     * setResult must come before finish so that the caller receives RESULT_OK.
     */
    void confirm() {
        setResult(RESULT_OK);
        finish();
    }
}
