/*
 * Handles clicks on the raw-mode checkbox by running DevicePreferences.updateEnabledState on the
 * screen with the checkbox's new checked value. The clicked preference is cast to
 * CheckBoxPreference, and every click reports handled.
 */
package com.milerio.android.getblue.device;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

final class SummaryToggleListener implements Preference.OnPreferenceClickListener {
    final DevicePreferences preferences;
    final PreferenceScreen screen;

    SummaryToggleListener(final DevicePreferences preferences,
            final PreferenceScreen prefsRoot) {
        this.preferences = preferences;
        this.screen = prefsRoot;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        boolean handled = false;

        final CheckBoxPreference checkbox = (CheckBoxPreference) preference;
        DevicePreferences.updateEnabledState(screen, checkbox.isChecked());
        handled = true;

        return handled;
    }
}
