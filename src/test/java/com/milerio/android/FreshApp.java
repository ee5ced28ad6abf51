/*
 * Base for Robolectric tests. resetStatics runs once before a subclass's tests and again after
 * each test: it disposes the GetBlueDeviceManager instance, then sets five static fields to null
 * by reflection.
 */
package com.milerio.android;

import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.GetBlueDeviceManager;
import com.milerio.android.bluescanner.webview.ResourceCentral;
import com.milerio.zxing.client.android.BarcodePreferences;
import com.milerio.zxing.client.android.ScanTargetRegistry;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * The application's onCreate initializes ResourceCentral, which refuses a second start, and the
 * scanner keeps its settings watcher, service connection and scanner list in statics, the password store and the
 * scanner settings the preferences they were first made with; statics live on between tests, so they are reset before the first and after each test.
 */
public abstract class FreshApp {

  @BeforeClass
  public static void resetBeforeClass() throws Exception {
    resetStatics();
  }

  @After
  public void resetAfter() throws Exception {
    resetStatics();
  }

  protected static void resetStatics() throws Exception {
    GetBlueDeviceManager.disposeInstance();
    for (Object[] s : new Object[][] {{ResourceCentral.class, "instance"}, {DeviceSettings.class, "sharedDatabase"},
        {ScanTargetRegistry.class, "instance"}, {EncodedPreferenceStore.class, "instance"}, {BarcodePreferences.class, "instance"}}) {
      // getDeclaredField sees only fields declared on that class itself, and a renamed field makes
      // it throw, failing every test that extends this class.
      Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
      f.setAccessible(true);
      // The fields are static, so the target object is null.
      f.set(null, null);
    }
  }
}
