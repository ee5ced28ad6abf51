package com.milerio.android.activity;

/**
 * This interface must be implemented by activities that contain a {@link HelpPageFragment}.
 */
public interface FragmentInteractionListener{}
