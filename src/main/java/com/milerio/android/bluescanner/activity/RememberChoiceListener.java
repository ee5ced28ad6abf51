/*
 * Dialog click handler that stores the automatic-send choice. It reads the checkbox from the view
 * given at construction, which must contain automatic_send_checkbox, and passes the checked state
 * to setAutomaticSend.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.milerio.android.bluescanner.ViewIds;

final class RememberChoiceListener implements DialogInterface.OnClickListener {
    final BarcodeHistoryActivity activity;
	final View view;
	RememberChoiceListener(BarcodeHistoryActivity a, View aView) {
	    activity = a;
		view = aView;
	}

	@Override
	public void onClick(DialogInterface aDialog, int aWhich) {

		final CheckBox cb = (CheckBox) view.findViewById(ViewIds.automatic_send_checkbox);
		activity.setAutomaticSend(cb.isChecked());
	}

}
