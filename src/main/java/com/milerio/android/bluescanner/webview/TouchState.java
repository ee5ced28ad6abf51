package com.milerio.android.bluescanner.webview;

/**
 * State of a "touch" event
 */
enum TouchState
{
    /**
     * DOWN selects the pressed page and UP selects the normal page.
     */
    DOWN, UP
}
