/*
 * Click listener for the OK button that hands confirmation to DatasourceEdit.confirm, which
 * decides what follows.
 */
package com.milerio.android.getblue.device.activity;

import android.view.View;

/**
 * Listener confirming the {@link DatasourceEdit} activity
 */
final class DatasourceEditOkListener implements View.OnClickListener {

    final DatasourceEdit editor;

    @SuppressWarnings("javadoc")
    DatasourceEditOkListener(DatasourceEdit anEditor) {
        editor = anEditor;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The clicked view is ignored; every click calls confirm.
        editor.confirm();
    }
}
