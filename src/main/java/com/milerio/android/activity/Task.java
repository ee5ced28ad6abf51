package com.milerio.android.activity;

/**
 * A unit of work that is run in the background and reported to a {@link TaskListener}.
 */
public interface Task extends Runnable
{}
