/*
 * Drives the welcome pager and its row of indicator icons. The page count is the configured number
 * plus one: the extra last page is a LastPageFragment, and each other page is a UrlPageFragment
 * for a numbered welcome HTML file. Clicking an icon jumps to its page. Selecting a page moves the
 * highlight, sets the activity's status text and, on the last page, asks the activity to launch.
 */
package com.milerio.android.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milerio.android.R;
import com.milerio.android.TApplication;

final class WelcomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
                               implements ViewPager.OnPageChangeListener,
                                          View.OnClickListener
{
    final WelcomeActivity activity;

    /**
     * Index of the selected page; WelcomeActivity reads it for back navigation and saved state.
     */
    int currentPage;

    private int pageCount;
    private ViewPager pager;
    private String supportedLanguages;
    private ViewGroup indicator;

    public WelcomePagerAdapter(WelcomeActivity activity, android.support.v4.app.FragmentManager fm, ViewPager pager, ViewGroup indicator)
    {
        super(fm);

        this.activity = activity;
        this.supportedLanguages = this.activity.getResources().getString(R.string.welcome_base_url);

        // For example, a configured count of 3 gives 4 pages: pages 0 to 2 come from HTML and page
        // 3 is the last page.
        this.pageCount = this.activity.getResources().getInteger(R.integer.welcome_page_count) + 1;
        // -1 means no page has been selected yet. isLastPage is false and onPageSelected treats it as icon 0.
        this.currentPage = -1;

        this.pager = pager;
        this.indicator = indicator;

        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);

        final int childCount = indicator.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            // Only icons for HTML pages get click listeners. With 4 pages, icons 0 to 2 are
            // clickable and any further icon is hidden.
            if (i < this.pageCount - 1)
            {
                indicator.getChildAt(i).setOnClickListener(this);
            }
            else
            {
                indicator.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
    @Override
    public final android.support.v4.app.Fragment getItem(int position)
    {
        android.support.v4.app.Fragment fragment = null;
        if (position == this.pageCount - 1)
        {
            fragment = new LastPageFragment();
        }
        else
        {
            String baseUrl = TApplication.getAssetUrl(this.supportedLanguages);
            // Position 0 loads welcome_01.html and position 2 loads welcome_03.html, both relative
            // to the asset URL.
            String fileUrl = "welcome_0" + (position + 1) + ".html";
            String url = baseUrl + fileUrl;
            TApplication.logInfo("Create fragment for page #" + position + " => " + url);
            fragment = UrlPageFragment.newInstance(url);
        }
        return fragment;
    }
    @Override
    public final int getCount()
    {
        return this.pageCount;
    }
    @Override
    public final void onClick(View view)
    {
        final int index = this.indicator.indexOfChild(view);
        // indexOfChild gives -1 for a view that is not in the indicator; otherwise the icon index
        // serves as the page index.
        if (index >= 0)
        {
            this.pager.setCurrentItem(index);
        }
    }
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        // swap the page icons
        ImageView current = (ImageView) this.indicator.getChildAt(this.currentPage < 0 ? 0
                                                                                      : this.currentPage);
        // The old icon holds the selection image. Swapping hands that image to the newly selected
        // icon and gives the old icon the selected icon's image.
        Drawable selection = current.getDrawable();

        ImageView selected = (ImageView) this.indicator.getChildAt(position);
        current.setImageDrawable(selected.getDrawable());
        selected.setImageDrawable(selection);

        this.currentPage = position;

        // The distance to the end picks the status. With 4 pages, position 3 gives 1, which clears
        // the text and tries to launch; position 2 gives 2.
        switch (this.pageCount - this.currentPage)
        {
            case 1:
                this.activity.statusText.setText("");
                this.activity.launchMainIfReady();
                break;
            case 2:
                this.activity.statusText.setText(R.string.welcome_status_next_to_last);
                break;
            default:
                this.activity.statusText.setText(R.string.welcome_status_default);
                break;
        }
    }

    public final void showPage(int index)
    {
        this.pager.setCurrentItem(index);
    }
    public final boolean isLastPage()
    {
        return this.currentPage == pageCount - 1;
    }
}
