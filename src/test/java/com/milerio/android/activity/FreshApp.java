package com.milerio.android.activity;

import com.milerio.android.bluescanner.webview.ResourceCentral;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * The application's onCreate initializes ResourceCentral, which refuses a second start; its static
 * lives on between tests, so it is reset before the first and after each test.
 */
public abstract class FreshApp {

  @BeforeClass
  public static void resetBeforeClass() throws Exception {
    resetResourceCentral();
  }

  @After
  public void resetAfter() throws Exception {
    resetResourceCentral();
  }

  private static void resetResourceCentral() throws Exception {
    Field instance = ResourceCentral.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }
}
