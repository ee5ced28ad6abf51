/*
 * In-process binding: onBind makes one LocalCallbackDispatcher over this service on the first bind
 * and hands the same object to every later bind.
 */
package com.milerio.getblue.android.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * The data-reader service for clients in the same process: its binder is a
 * {@link LocalCallbackDispatcher}.
 */
public abstract class GetBlueServiceLocal extends GetBlueServiceAbstract {

    private LocalCallbackDispatcher binder;

    /** The service behind a binder returned by {@link #onBind(Intent)}. */
    public static GetBlueService asInterface(IBinder binder) {
        // The cast works only on a binder from onBind of this class; any other binder throws
        // ClassCastException.
        return (LocalCallbackDispatcher) binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new LocalCallbackDispatcher(this);
        }
        return binder;
    }
}
