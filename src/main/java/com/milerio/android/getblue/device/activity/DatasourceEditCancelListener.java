package com.milerio.android.getblue.device.activity;

import android.app.Activity;
import android.view.View;

/**
 * Listener for the 'Cancel' button of the {@link DatasourceEdit} activity
 */
final class DatasourceEditCancelListener implements View.OnClickListener {

    final DatasourceEdit editor;

    @SuppressWarnings("javadoc")
    DatasourceEditCancelListener(DatasourceEdit anEditor) {
        editor = anEditor;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The result is set before finish() so the calling activity receives RESULT_CANCELED.
        editor.setResult(Activity.RESULT_CANCELED);
        editor.finish();
    }
}
