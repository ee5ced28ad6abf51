/*
 * Runs WelcomeActivity once and walks its pager. The adapter must hold three HTML asset pages and
 * then a LastPageFragment. The indicator images under welcome_indicator switch pages and move the
 * active drawable, and the status text follows the page. Reaching the last page finishes the
 * activity, stores the version code and starts the class named in the "main-activity" extra.
 */
package com.milerio.android.activity;

import com.milerio.android.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends FreshApp {

  @Test
  public void indicatorsSwitchPagesAndTheLastPageStartsTheMainActivity() throws Exception {
    // The "main-activity" extra names the class started after the last page; AboutActivity serves
    // as any target.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
        .putExtra("main-activity", AboutActivity.class.getName());
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
    ViewGroup indicator = (ViewGroup) welcome.findViewById(R.id.welcome_indicator);
    TextView status = (TextView) welcome.findViewById(R.id.welcome_status);

    // three HTML pages from the assets, then the last page
    FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
    assertEquals(4, pages.getCount());
    assertEquals("file:///android_asset/html-en/welcome_01.html",
        pages.getItem(0).getArguments().getString("url"));
    // Opening the third page's asset fails the test with an IOException if the file is not
    // packaged.
    welcome.getAssets().open("html-en/welcome_03.html").close();
    assertTrue(pages.getItem(3) instanceof LastPageFragment);

    // The first indicator holds the active drawable at start. assertSame below expects that same
    // instance to move to the clicked indicator.
    Drawable active = ((ImageView) indicator.getChildAt(0)).getDrawable();
    indicator.getChildAt(1).performClick();
    assertEquals(1, pager.getCurrentItem());
    assertSame(active, ((ImageView) indicator.getChildAt(1)).getDrawable());
    // Page 1 shows the default status; page 2, the next to last of four, shows its own text.
    assertEquals(welcome.getString(R.string.welcome_status_default), status.getText().toString());
    indicator.getChildAt(2).performClick();
    assertEquals(welcome.getString(R.string.welcome_status_next_to_last), status.getText().toString());
    assertFalse(welcome.isFinishing());

    // Moving to index 3, the last page, must finish the activity, write LAST_VERSION_CODE and
    // start the main activity.
    pager.setCurrentItem(3);
    assertTrue(welcome.isFinishing());
    assertEquals(((TApplication) welcome.getApplication()).getVersionCode(),
        PreferenceManager.getDefaultSharedPreferences(welcome).getInt("LAST_VERSION_CODE", -1));
    assertEquals(AboutActivity.class.getName(),
        shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
  }
}
