/*
 * Base class for callback receivers: subclasses implement the IDataReaderServiceCallback methods,
 * and this Binder turns incoming transactions into calls on them. asInterface gives callers either
 * the local object itself or an IDataReaderServiceCallbackProxy, and onTransact reads each call's
 * arguments in the order the proxy writes them for codes 1 to 10.
 */
package com.milerio.getblue.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback data interface allows to receive data from the service.
 *
 */
public abstract class IDataReaderServiceCallbackStub extends Binder
        implements IDataReaderServiceCallback {

    /**
     * Registering this object under the descriptor lets queryLocalInterface in the same process
     * return it, so asInterface can skip parceling.
     */
    public IDataReaderServiceCallbackStub() {
        attachInterface(this,
                "com.milerio.getblue.android.service.IDataReaderServiceCallback");
    }

    /** Returns a remote interface for the specified binder. */
    public static IDataReaderServiceCallback asInterface(
            IBinder obj) {
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj
                .queryLocalInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
        // A local implementation is returned as is, so its methods run directly on the caller's
        // thread.
        if (iin != null && iin instanceof IDataReaderServiceCallback) {
            return (IDataReaderServiceCallback) iin;
        }
        // Otherwise every call is marshalled through a proxy over the binder.
        return new IDataReaderServiceCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.Binder#onTransact(int, android.os.Parcel,
     * android.os.Parcel, int)
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        switch (code) {
        // INTERFACE_TRANSACTION asks for the descriptor, and it is answered without
        // enforceInterface.
        case INTERFACE_TRANSACTION: {
            reply.writeString("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            return true;
        }
        case 1: {
            // enforceInterface checks the descriptor the proxy wrote first; on a mismatch it
            // throws SecurityException instead of dispatching.
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            // Java evaluates arguments left to right, so these reads consume the parcel in exactly
            // the order the proxy wrote it.
            this.onProgress(data.readLong(), data.readInt());
            return true;
        }
        case 2: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onMessage(data.readLong(), data.readInt(), data.readString());
            return true;
        }
        case 3: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            // Any non-zero int becomes true for isOpen.
            this.onFileOpened(data.readLong(), data.readString(), 0 != data.readInt(), data.readString());
            return true;
        }
        case 4: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            // createByteArray restores the whole array the proxy sent; off and len then arrive as
            // separate ints.
            this.onData(data.readLong(), data.createByteArray(), data.readInt(), data.readInt());
            return true;
        }
        case 5: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onStatus(data.readLong(), data.readInt(), data.readString());
            return true;
        }
        case 6: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onWarning(data.readLong(), data.readInt(), data.readString());
            return true;
        }
        case 7: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onRecord(data.readLong(), data.readInt(), data.readInt(),
                    data.readInt(), data.readString());
            return true;
        }
        case 8: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onComplete();
            return true;
        }
        case 9: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onFinished(data.readString());
            return true;
        }
        case 10: {
            data.enforceInterface("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            this.onFileName(data.readLong(), data.readString());
            return true;
        }
        }
        // Unknown codes fall through to Binder, which handles the framework's own codes and
        // otherwise returns false.
        return super.onTransact(code, data, reply, flags);
    }
}
