/*
 * Cross-process binding: each onBind returns a new RemoteCallbackDispatcher over this service, and
 * asInterface wraps a received binder in a DataReaderClient for the caller.
 */
package com.milerio.getblue.android.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * The data-reader service for clients in other processes: its binder is a
 * {@link RemoteCallbackDispatcher}.
 */
public abstract class GetBlueServiceRemote extends GetBlueServiceAbstract {

    /** The client side of a binder returned by {@link #onBind(Intent)}. */
    public static GetBlueService asInterface(IBinder binder) {
        return new DataReaderClient(binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteCallbackDispatcher(this);
    }
}
