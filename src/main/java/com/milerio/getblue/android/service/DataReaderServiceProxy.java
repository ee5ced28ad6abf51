/*
 * Client-side Binder proxy that turns each DataReaderInterface call into a synchronous transaction
 * on the remote service. Every method obtains a request and a reply Parcel, writes the interface
 * token and then its arguments in a fixed order, calls transact with its own code, lets
 * readException rethrow any error the service reported, reads the result, and recycles both
 * parcels in finally. The codes and the argument order must match what the receiving side reads.
 * Booleans travel as ints where nonzero means true, and nullable Parcelable arguments are preceded
 * by a 1 or 0 presence marker.
 */
package com.milerio.getblue.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DataReaderServiceProxy implements DataReaderInterface {

	/**
	 * Binder of the remote service; every call is sent through it, and asBinder hands it out
	 * unchanged.
	 */
	private IBinder remote;

	DataReaderServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void registerListener(IDataReaderServiceCallback listener) throws RemoteException {

		// Parcels come from a pool, so the finally block recycles both even when transact or
		// readException throws.
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			// The token lets the receiving side check that the request targets this interface
			// before it reads any arguments.
			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			// The listener goes across as its binder so the service can call back into this
			// process; a null listener is sent as a null binder.
			_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			// Flags 0 makes this a two-way call that blocks until the reply arrives.
			remote.transact(1, _data, _reply, 0);
			// Rethrows an exception the service wrote into the reply; it has to run before any
			// result is read.
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void unregisterListener(IDataReaderServiceCallback listener) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public long createDatasource(Datasource datasource, DatasourceConfiguration configuration) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");

			if (datasource != null) {
				// 1 means a Datasource follows and 0 means null; the same marker scheme precedes
				// the configuration.
				_data.writeInt(1);
				datasource.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			if (configuration != null) {
				_data.writeInt(1);
				configuration.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			remote.transact(3, _data, _reply, 0);
			_reply.readException();

			return _reply.readLong();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean openDatasource(long clientId) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(clientId);

			remote.transact(4, _data, _reply, 0);
			_reply.readException();

			// A nonzero int is read as true.
			return _reply.readInt() != 0;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean sendData(long clientId, byte[] data, int off, int len) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(clientId);
			// writeByteArray sends the whole array; off and len travel separately, so the slice is
			// applied on the receiving side.
			_data.writeByteArray(data);
			_data.writeInt(off);
			_data.writeInt(len);

			remote.transact(5, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt() != 0;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean closeDatasource(long clientId, boolean immediate) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(clientId);
			// The immediate flag is encoded as 1 or 0, matching how boolean replies are read.
			_data.writeInt(immediate ? 1 : 0);

			remote.transact(6, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt() != 0;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean configureDatasource(long clientId, DatasourceConfiguration datasourceConfig) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(clientId);

			if (datasourceConfig != null) {
				_data.writeInt(1);
				datasourceConfig.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			remote.transact(7, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt() != 0;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean applyLicenseKey(String licenseKey) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeString(licenseKey);

			remote.transact(8, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt() != 0;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public long getConnectionCode(long clientId) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(clientId);

			remote.transact(9, _data, _reply, 0);
			_reply.readException();

			return _reply.readLong();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public String[] getClientIds(long type) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeLong(type);

			// Code 11 here while getDatasources uses 10: the codes belong to the methods, not to
			// their order in this class.
			remote.transact(11, _data, _reply, 0);
			_reply.readException();

			// Builds the array from the reply; a null array written by the service comes back as
			// null.
			return _reply.createStringArray();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public Datasource[] getDatasources() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");

			remote.transact(10, _data, _reply, 0);
			_reply.readException();

			// createTypedArray rebuilds each element through Datasource.CREATOR.
			return (Datasource[]) _reply.createTypedArray(Datasource.CREATOR);

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void setBluetoothName(String name) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken("com.milerio.getblue.android.service.IDataReaderService");
			_data.writeString(name);

			// No result is read; the reply is only checked for an exception.
			remote.transact(12, _data, _reply, 0);
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
