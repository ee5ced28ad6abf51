/*
 * Callback that receives the edited text after each change of a watched text view.
 */
package com.milerio.android.activity.utils;

import android.text.Editable;

public interface TextChangeListener {

    void onEdited(Editable editable);
}
