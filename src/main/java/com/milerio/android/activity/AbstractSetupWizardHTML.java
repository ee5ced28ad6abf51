/*
 * Wizard activity that shows getPageCount pages in a ViewPager, each page built by createPage. A
 * row of indicator images has one entry per page. The activity itself listens for page changes and
 * highlights the active indicator. The current position is saved on rotation and restored in
 * onCreate, then the indicators are refreshed once for it.
 */
package com.milerio.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.android.TApplication;
import com.milerio.android.util.DrawableIds;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;

/**
 * Wizard base with sliding pages for providing HTML help or tutorials.
 */
public abstract class AbstractSetupWizardHTML extends FragmentActivity implements ViewPager.OnPageChangeListener
,FragmentInteractionListener
{
	/**
	 * Subclasses may change these. They take effect through onPageSelected, while the initial images use the
	 * inactive drawable directly.
	 */
	protected int inactiveIndicatorRes = DrawableIds.INDICATOR_INACTIVE;
	protected int activeIndicatorRes = DrawableIds.INDICATOR_ACTIVE; 

	private ImageView[] indicators;

	private ViewPager pager;
	private HelpPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.SETUP_WIZARD_HTML);

		final ImageView background = (ImageView) super.findViewById(IdResources.WIZARD_BACKGROUND);
		// setBackground exists only from JELLY_BEAN (16); older levels use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			background.setBackground(
				ResourcesCompat.getDrawable(getResources(), getBackgroundResId(), null));
		}
		else {
			background.setBackgroundDrawable(
				ResourcesCompat.getDrawable(getResources(), getBackgroundResId(), null));
		}

		final TextView appTitle = (TextView) super.findViewById(IdResources.WIZARD_APP_TITLE);
		final TApplication application = (TApplication) super.getApplication();
		appTitle.setText(application.getAppName());

		// createPage is called once per page, so it must return a new source each time. A count of
		// 0 creates no pages and no indicators.
		final HelpPageSource[] pages = new HelpPageSource[getPageCount()];
		for (int i = 0; i < pages.length; i++) {

			pages[i] = createPage();
		}

		// adapter for the viewpager
		pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager(), pages);

		pager = (ViewPager) super.findViewById(IdResources.WIZARD_PAGER);
		pager.setAdapter(pagerAdapter);

		// Watches the pager so we can update the page indicators
		pager.setOnPageChangeListener(this);

		// one indicator image per page
		final LinearLayout indicatorLayout = (LinearLayout) super.findViewById(IdResources.WIZARD_INDICATORS);
		// The indicators array has the same length as pages, which onPageSelected relies on when
		// looping.
		indicators = new ImageView[pages.length];
		for (int i = 0; i < pages.length; i++) {

			final ImageView indicator = new ImageView(this);
			indicator.setImageResource(DrawableIds.INDICATOR_INACTIVE);
			indicatorLayout.addView(indicator);
			indicators[i] = indicator;
		}

		if (savedInstanceState != null) {

			// Restores the position that onSaveInstanceState wrote under "viewPagerPosition"; it
			// defaults to 0.
			final int pagePosition = savedInstanceState.getInt("viewPagerPosition", 0);
			pager.setCurrentItem(pagePosition);
		}

		// Highlights the indicators once at creation, using pager.getCurrentItem().
		onPageSelected(pager.getCurrentItem());
	}

	/**
	 * For example, with 3 pages and position 1, indicator 1 gets the active image and 0 and 2 get
	 * the inactive one. A position outside the range leaves all of them inactive.
	 */
	@Override
	public final void onPageSelected(int position) {

		for (int i = 0; i < indicators.length; i++) {
			if (i == position) {
				indicators[i].setImageResource(activeIndicatorRes);
			}
			else {
				indicators[i].setImageResource(inactiveIndicatorRes);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt("viewPagerPosition", pager.getCurrentItem());
	}

	protected abstract HelpPageSource createPage();

	protected abstract int getPageCount();

	protected abstract int getBackgroundResId();

}
