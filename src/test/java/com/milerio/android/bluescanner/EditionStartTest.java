package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.milerio.android.FreshApp;
import com.milerio.android.TApplication;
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
  public void editionStartsWithItsApplicationAndShowsTheSetupWizardFirst() throws Exception {
    String edition = System.getProperty("edition", "full");
    List<Intent> started = new ArrayList<Intent>();
    Activity activity = EditionStart.launch(started);
    TApplication app = (TApplication) activity.getApplication();

    assertEquals("application" + edition, app.getClass().getSimpleName().toLowerCase());
    assertEquals("demo".equals(edition), app.isDemo());
    assertEquals("office".equals(edition) ? DeviceMode.OFFICE : DeviceMode.WIRELESS,
        new DeviceSettings(app).getDeviceMode());
    // a fresh install asks for the settings before it scans; the demo shows its notice too
    assertTrue(activity instanceof WizardStartActivity);
    boolean notice = false;
    for (Intent intent : started) {
      notice |= intent.getComponent().getClassName().equals(DemoJammerActivity.class.getName());
    }
    assertEquals("demo".equals(edition), notice);
    assertTrue(EditionStart.texts(activity.getWindow().getDecorView(), new StringBuilder()).length() > 0);
  }
}
