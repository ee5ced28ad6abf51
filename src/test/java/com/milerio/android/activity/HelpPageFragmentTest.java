/*
 * Checks how a help page turns a HelpPageSource's content into HTML. The content is split at each
 * '(*)' marker, the first part is kept as is, and each later part becomes a paragraph styled with
 * source.css and numbered in bold.
 */
package com.milerio.android.activity;

import com.milerio.android.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.milerio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpPageFragmentTest extends FreshApp {

  /** A screen that shows help pages, as the wizards of the app do. */
  public static class Host extends FragmentActivity implements FragmentInteractionListener {
  }

  @Test
  public void helpPageNumbersItsParagraphsAndFindsImagesInTheAssets() {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    HelpPageSource source = new HelpPageSource() {
      @Override
      public String getContent() {
        return "intro(*)one(*)two";
      }
    };
    // getItem(0) gives the fragment for the only source.
    Fragment page = new HelpPagerAdapter(host.getSupportFragmentManager(), new HelpPageSource[] {source})
        .getItem(0);
    // commitNow attaches the fragment at once, so its view and web view exist on the next line.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

    ShadowWebView.LoadDataWithBaseURL loaded =
        shadowOf((WebView) page.getView().findViewById(R.id.help_page_webview)).getLastLoadDataWithBaseURL();
    assertEquals("file:///android_asset/images/", loaded.baseUrl);
    // For 'intro(*)one(*)two' the result is 'intro', then the paragraphs '1. one' and '2. two'.
    assertEquals("intro<p style='" + source.css + "'><b>1. </b>one</p><p style='" + source.css
        + "'><b>2. </b>two</p>", loaded.data);
  }
}
