/*
 * Drives SettingsPasswordActivity under Robolectric in its change and enter modes by filling its
 * fields and clicking its dialog buttons directly. Each check then reads what
 * EncodedPreferenceStore holds, which hint views show, whether the activity finishes and which
 * broadcast went out. The store keeps its value between calls inside a test, so later steps build
 * on earlier ones; the enter test first sets a password through change.
 */
package com.milerio.android.activity;

import com.milerio.android.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.milerio.android.EncodedPreferenceStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordActivityTest extends FreshApp {

  /**
   * The mode travels as an intent extra under modeExtraKey; setup() runs the activity up to
   * resumed, so its fields and dialog exist when this returns.
   */
  private static SettingsPasswordActivity open(PasswordMode mode) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsPasswordActivity.class)
        .putExtra(SettingsPasswordActivity.modeExtraKey, mode);
    return Robolectric.buildActivity(SettingsPasswordActivity.class, intent).setup().get();
  }

  /**
   * Opens a new activity every call, so each call sees the store's current value. The button is a
   * DialogInterface constant: the first test shows that POSITIVE saves and NEUTRAL removes.
   */
  private static SettingsPasswordActivity change(String password, String confirmation, int button) {
    SettingsPasswordActivity activity = open(PasswordMode.CHANGE_PASSWORD);
    activity.newPasswordField.setText(password);
    activity.confirmPasswordField.setText(confirmation);
    activity.dialog.getButton(button).performClick();
    return activity;
  }

  /**
   * Null when no password is stored, both before the first save and after removal.
   */
  private static String stored() {
    return EncodedPreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getValue();
  }

  @Test
  public void passwordIsSetChangedAndRemoved() {
    assertTrue(change("one", "one", DialogInterface.BUTTON_POSITIVE).isFinishing());
    assertEquals("one", stored());
    change("two", "two", DialogInterface.BUTTON_POSITIVE);
    assertEquals("two", stored());
    // NEUTRAL with empty fields is not refused as POSITIVE with an empty password is: it clears
    // the store and finishes.
    assertTrue(change("", "", DialogInterface.BUTTON_NEUTRAL).isFinishing());
    assertNull(stored());
  }

  @Test
  public void differingConfirmationOrEmptyPasswordIsRefused() {
    // A differing confirmation stores nothing and keeps the dialog open, showing only the
    // confirmation hint.
    SettingsPasswordActivity activity = change("one", "two", DialogInterface.BUTTON_POSITIVE);
    assertNull(stored());
    assertFalse(activity.isFinishing());
    assertTrue(activity.dialog.isShowing());
    assertEquals(View.VISIBLE, activity.confirmHint.getVisibility());
    assertEquals(View.GONE, activity.newPasswordHint.getVisibility());

    // With an empty password the empty-password hint shows and the confirmation hint hides, so
    // only one hint shows at a time here.
    activity.newPasswordField.setText("");
    activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertNull(stored());
    assertEquals(View.VISIBLE, activity.newPasswordHint.getVisibility());
    assertEquals(View.GONE, activity.confirmHint.getVisibility());
  }

  @Test
  public void enteredPasswordIsCheckedAndReported() {
    change("one", "one", DialogInterface.BUTTON_POSITIVE);
    SettingsPasswordActivity activity = open(PasswordMode.ENTER_PASSWORD);
    // Differs from the stored "one" only in case, so the comparison is case-sensitive.
    activity.passwordField.setText("ONE");
    AlertDialog dialog = activity.dialog;
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(View.VISIBLE, activity.oldPasswordHint.getVisibility());
    assertFalse(activity.isFinishing());

    activity.passwordField.setText("one");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(activity.isFinishing());
    // Only the newest broadcast is checked; its action is PasswordResult's canonical name plus
    // ".PASSWORD_CORRECT".
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(PasswordResult.class.getCanonicalName() + ".PASSWORD_CORRECT",
        sent.get(sent.size() - 1).getAction());
  }
}
