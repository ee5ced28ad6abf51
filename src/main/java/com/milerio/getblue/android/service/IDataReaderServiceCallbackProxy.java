/*
 * Sends IDataReaderServiceCallback calls to a binder in another process by packing each call into
 * a Parcel and issuing a one-way transaction. Every method writes the interface descriptor first,
 * then its arguments in a fixed order, under a transaction code from 1 to 10 that
 * IDataReaderServiceCallbackStub.onTransact decodes in the same order.
 * IDataReaderServiceCallbackStub.asInterface creates this proxy when the binder has no local
 * implementation in the calling process.
 */
package com.milerio.getblue.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy for a remote service callback. */
final class IDataReaderServiceCallbackProxy implements IDataReaderServiceCallback {
    /**
     * The binder of the receiving callback object; every transaction goes to it, and asBinder
     * returns it unchanged.
     */
    private IBinder remote;

    IDataReaderServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onProgress(long readerId, int dataLen) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The descriptor must equal the one the stub checks with enforceInterface, or the
            // receiver rejects the call.
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeInt(dataLen);
            // Code 1 selects onProgress in the stub. FLAG_ONEWAY with a null reply means the call
            // returns without waiting for the receiver, so no result and no receiver-side
            // exception comes back.
            this.remote.transact(1, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the Parcel to the pool even when transact throws
            // RemoteException.
            data.recycle();
        }
    }

    @Override
    public final void onMessage(long readerId, int severity, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeInt(severity);
            data.writeString(message);
            this.remote.transact(2, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final void onFileOpened(long readerId, String fileName, boolean isOpen, String mimeType)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeString(fileName);
            // Booleans are sent as 1 or 0, and the stub treats any non-zero int as true.
            data.writeInt(isOpen ? 1 : 0);
            data.writeString(mimeType);
            this.remote.transact(3, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

	@Override
	public final void onData(long readerId, byte[] bytes, int off, int len) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
			data.writeLong(readerId);
            // The whole array is sent, not just the off..len slice, and off and len follow it so
            // the receiver can pick out the slice; a 100-byte buffer with off 10 and len 20 still
            // transfers all 100 bytes.
            data.writeByteArray(bytes);
			data.writeInt(off);
			data.writeInt(len);
			this.remote.transact(4, data, null,
					IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

    @Override
    public final void onStatus(long readerId, int status, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeInt(status);
            data.writeString(message);
            this.remote.transact(5, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final void onWarning(long readerId, int warning, String message)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeInt(warning);
            data.writeString(message);
            this.remote.transact(6, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final void onRecord(long readerId, int recordNr, int offset, int length,
            String data) throws RemoteException {
        Parcel d = Parcel.obtain();
        try {
            d.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            d.writeLong(readerId);
            // recordNr, offset and length are written before the text, matching the stub's read
            // order for code 7.
            d.writeInt(recordNr);
            d.writeInt(offset);
            d.writeInt(length);
            d.writeString(data);
            this.remote.transact(7, d,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            d.recycle();
        }
    }

    @Override
    public final void onComplete() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            // onComplete carries no arguments and no reader id, only the descriptor.
            this.remote.transact(8, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final void onFinished(String dataReaderServiceId) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            // onFinished identifies the finished service by a string id instead of a reader id.
            data.writeString(dataReaderServiceId);
            this.remote.transact(9, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final void onFileName(long readerId, String fileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderServiceCallback");
            data.writeLong(readerId);
            data.writeString(fileName);
            // Code 10 is the highest code; the stub passes any other code on to Binder.onTransact.
            this.remote.transact(10, data,
                    null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
