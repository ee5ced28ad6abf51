package com.milerio.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerio.android.R;

/**
 * The fragment of the last welcome page.
 * 
 * <p>
 * Its view is hidden by the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle) onCreateView} method once the backup has finished.
 * </p>
 */
public final class LastPageFragment extends android.support.v4.app.Fragment
{
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Visibility is decided only here. A later change of backupFinished does not update an
        // existing view. INVISIBLE still keeps the page's space.
        View view = inflater.inflate(R.layout.welcome_last_page, container, false);
        // hide the page once the backup has finished
        if (((WelcomeActivity) super.getActivity()).backupFinished)
        {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
