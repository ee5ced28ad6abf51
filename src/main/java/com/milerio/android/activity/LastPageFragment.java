package com.milerio.android.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerio.android.R;

/**
 * The fragment of the last welcome page.
 * 
 * <p>
 * Its view is hidden by the {@link #a(LayoutInflater, ViewGroup) onCreateView} method once the backup has finished.
 * </p>
 */
public final class LastPageFragment extends android.support.v4.app.n
{
    @Override
    public final void a(Activity activity)
    {
        super.a(activity);
    }
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container)
    {
        // Visibility is decided only here. A later change of backupFinished does not update an
        // existing view. INVISIBLE still keeps the page's space.
        View view = inflater.inflate(R.layout.welcome_last_page, container, false);
        // hide the page once the backup has finished
        if (((WelcomeActivity) super.b()).backupFinished)
        {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
