/*
 * Pages help sources in a view pager. Each getItem call builds a fresh HelpPageFragment for the
 * source at that index and records it.
 */
package com.milerio.android.activity;

import android.os.Bundle;

public final class HelpPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    private HelpPageSource[] pages;

    private HelpPageFragment[] fragments;

    public HelpPagerAdapter(android.support.v4.app.FragmentManager fm, HelpPageSource[] pages)
    {
        super(fm);
        this.pages = pages;

        this.fragments = new HelpPageFragment[pages.length];
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int position)
    {
        HelpPageFragment pageFragment = new HelpPageFragment();

        // The position must lie within pages; the position argument is read back in
        // HelpPageFragment.onCreate.
        pageFragment.setPageSource(this.pages[position]);

        Bundle args = new Bundle();
        args.putInt("position", position);

        pageFragment.setArguments(args);

        // A later call for the same position replaces the fragment stored here.
        this.fragments[position] = pageFragment;

        return this.fragments[position];
    }
    @Override
    public final int getCount()
    {
        return this.pages.length;
    }
    @Override
    public final CharSequence getPageTitle(int position)
    {
        // Titles are 1-based, so position 0 is titled OBJECT 1.
        return "OBJECT " + (position + 1);
    }
}
