package com.milerio.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.co;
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
public abstract class AbstractSetupWizardHTML extends FragmentActivity implements co
,FragmentInteractionListener
{
	/**
	 * Subclasses may change these. They take effect through a_, while the initial images use the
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
		// setBackground needs API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			background.setBackground(
				android.support.v4.content.a.a_2.a(getResources(), getBackgroundResId()));
		}
		else {
			background.setBackgroundDrawable(
				android.support.v4.content.a.a_2.a(getResources(), getBackgroundResId()));
		}

		final TextView appTitle = (TextView) super.findViewById(IdResources.WIZARD_APP_TITLE);
		final TApplication application = (TApplication) super.getApplication();
		appTitle.setText(application.getAppName());

		// createPage is called getPageCount times, and each page is a separate object.
		final HelpPageSource[] pages = new HelpPageSource[getPageCount()];
		for (int i = 0; i < pages.length; i++) {

			pages[i] = createPage();
		}

		// adapter for the viewpager
		pagerAdapter = new HelpPagerAdapter(b(), pages);

		pager = (ViewPager) super.findViewById(IdResources.WIZARD_PAGER);
		pager.setAdapter(pagerAdapter);

		// Watches the pager so we can update the page indicators
		pager.setOnPageChangeListener(this);

		// one indicator image per page
		final LinearLayout indicatorLayout = (LinearLayout) super.findViewById(IdResources.WIZARD_INDICATORS);
		// One indicator per page. The count is fixed when the activity is created.
		indicators = new ImageView[pages.length];
		for (int i = 0; i < pages.length; i++) {

			final ImageView indicator = new ImageView(this);
			indicator.setImageResource(DrawableIds.INDICATOR_INACTIVE);
			indicatorLayout.addView(indicator);
			indicators[i] = indicator;
		}

		if (savedInstanceState != null) {

			final int pagePosition = savedInstanceState.getInt("viewPagerPosition", 0);
			pager.setCurrentItem(pagePosition);
		}

		// Highlights the indicators once at creation, using pager.a().
		a_(pager.a());
	}

	/**
	 * Marks only the indicator at position as active. An out-of-range position leaves all of them
	 * inactive.
	 */
	@Override
	public final void a_(int position) {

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
		// Saved under "viewPagerPosition", which onCreate reads back.
		outState.putInt("viewPagerPosition", pager.a());
	}

	protected abstract HelpPageSource createPage();

	protected abstract int getPageCount();

	protected abstract int getBackgroundResId();

}
