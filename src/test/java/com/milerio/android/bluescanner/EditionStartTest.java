package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.milerio.android.TApplication;
import com.milerio.android.FreshApp;
import com.milerio.android.bluescanner.activity.BarcodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each edition starts through EditionStart from its own manifest (pom.xml runs it per edition). */
@RunWith(RobolectricTestRunner.class)
public class EditionStartTest extends FreshApp {

  @Test
  public void editionStartsWithItsApplicationAndShowsTheScanner() throws Exception {
    String edition = System.getProperty("edition", "full");
    Activity activity = EditionStart.launch();
    TApplication app = (TApplication) activity.getApplication();

    assertEquals("application" + edition, app.getClass().getSimpleName().toLowerCase());
    assertEquals("demo".equals(edition), app.isDemo());
    assertEquals("office".equals(edition) ? DeviceMode.OFFICE : DeviceMode.WIRELESS,
        new DeviceSettings(app).getDeviceMode());
    assertTrue(activity instanceof BarcodeScannerActivity);
    assertTrue(EditionStart.texts(activity.getWindow().getDecorView(), new StringBuilder())
        .toString().contains(app.getString(R.string.app_name)));
  }
}
