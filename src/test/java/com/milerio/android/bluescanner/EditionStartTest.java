/*
 * Checks, for whichever edition the build selects, that EditionStart.launch brings up the right
 * Application, demo flag and device mode, with text on screen. A fresh start must show the welcome
 * pages. Paging to the end is followed into the wizard, the list of started intents is checked for
 * the demo notice, and a second launch in the same test must go straight to the wizard.
 */
package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.milerio.android.FreshApp;
import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.activity.WelcomeActivity;
import com.milerio.android.bluescanner.activity.DemoJammerActivity;
import com.milerio.android.bluescanner.activity.WizardStartActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each edition starts through EditionStart from its own manifest (pom.xml runs it per edition). */
@RunWith(RobolectricTestRunner.class)
public class EditionStartTest extends FreshApp {

  @Test
  public void editionStartsWithItsApplicationAndShowsTheWelcomePagesFirst() throws Exception {
    // Without the property the test assumes the full edition.
    String edition = System.getProperty("edition", "full");
    List<Intent> started = new ArrayList<Intent>();
    Activity activity = EditionStart.launch(started);
    TApplication app = (TApplication) activity.getApplication();

    // For example, the demo edition needs an Application whose simple name, lowercased, is
    // "applicationdemo".
    assertEquals("application" + edition, app.getClass().getSimpleName().toLowerCase());
    assertEquals("demo".equals(edition), app.isDemo());
    // Only the office edition starts in OFFICE mode; all others default to WIRELESS.
    assertEquals("office".equals(edition) ? DeviceMode.OFFICE : DeviceMode.WIRELESS,
        new DeviceSettings(app).getDeviceMode());
    assertTrue(EditionStart.texts(activity.getWindow().getDecorView(), new StringBuilder()).length() > 0);
    // a fresh install shows the welcome pages; after the last one the scanner asks for the settings
    // before it scans, and the demo shows its notice too
    assertTrue(activity instanceof WelcomeActivity);
    ((ViewPager) activity.findViewById(R.id.welcome_pager)).setCurrentItem(3);
    // Continues from the intent the welcome screen started; follow adds every further start to the
    // same list.
    activity = EditionStart.follow(shadowOf(activity).getNextStartedActivity(), started);
    assertTrue(activity instanceof WizardStartActivity);
    boolean notice = false;
    // The list holds starts from both the launch and the follow, so the notice counts from either
    // step.
    for (Intent intent : started) {
      notice |= intent.getComponent().getClassName().equals(DemoJammerActivity.class.getName());
    }
    assertEquals("demo".equals(edition), notice);
    // once seen, a later start goes straight on
    assertTrue(EditionStart.launch(started) instanceof WizardStartActivity);
  }
}
