package com.milerio.android.activity;

import com.milerio.android.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.milerio.android.R;
import com.milerio.android.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends FreshApp {

  /**
   * Reads the last loadDataWithBaseURL call the shadow recorded, which gives the HTML and the base
   * URL that links resolve against.
   */
  private static ShadowWebView.LoadDataWithBaseURL page(AboutActivity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.about_web_view)).getLastLoadDataWithBaseURL();
  }

  @Test
  public void aboutPageShowsVersionAndCopyrightAndItsButtonsAct() {
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

    ShadowWebView.LoadDataWithBaseURL page = page(about);
    // Under the test's locale, the English asset folder is the base.
    assertEquals("file:///android_asset/html-en/", page.baseUrl);
    String version = ((TApplication) about.getApplication()).getFullVersion();
    assertTrue(page.data.contains(about.getString(R.string.ABOUT_VERSION, version)));
    assertTrue(page.data.contains(about.getString(R.string.ABOUT_COPYRIGHT)));
    assertFalse(page.data.contains("%%"));

    about.findViewById(R.id.about_credits_button).performClick();
    // getNextStartedActivity also removes the intent from the shadow's queue.
    assertEquals(CreditsActivity.class.getName(),
        shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    about.findViewById(R.id.about_close_button).performClick();
    assertTrue(about.isFinishing());
  }

  @Test
  public void recreatedAboutPageKeepsTheWebViewHistory() {
    ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
    String credits = "file:///android_asset/html-en/credits.html";
    // The entry goes only into the shadow's history; recreate must save and restore the web view
    // state for the new activity to report this URL.
    shadowOf((WebView) controller.get().findViewById(R.id.about_web_view)).pushEntryToHistory(credits);
    controller.recreate();
    assertEquals(credits, ((WebView) controller.get().findViewById(R.id.about_web_view)).getUrl());
  }

  @Test
  public void creditsPageHidesItsCreditsButton() {
    CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();

    assertTrue(page(credits).data.contains("<h1>Credits</h1>"));
    // The credits button is in this screen's layout too, but set to GONE.
    assertEquals(View.GONE, credits.findViewById(R.id.about_credits_button).getVisibility());
  }
}
