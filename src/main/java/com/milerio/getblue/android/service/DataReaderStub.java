/*
 * Server-side Binder half of the reading service: subclasses supply the DataReaderInterface
 * methods, and onTransact unpacks each incoming Parcel, calls the matching method and writes the
 * result back. A call arrives as a transaction code plus a Parcel that starts with the interface
 * descriptor, followed by arguments in the order the caller wrote them. The reply starts with a
 * no-exception marker and then the result. Registering the descriptor in the constructor lets a
 * client in the same process find this object through queryLocalInterface and skip marshalling
 * entirely.
 */
package com.milerio.getblue.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class DataReaderStub extends Binder implements
        DataReaderInterface {

    /**
     * One transaction code per interface method. The calling side must send the same numbers,
     * since a changed value would route a call to the wrong method or to Binder's default
     * handling.
     */
    private static final int TRANSACTION_registerListener = 1;
    private static final int TRANSACTION_unregisterListener = 2;
    private static final int TRANSACTION_createDatasource = 3;
    private static final int TRANSACTION_openDatasource = 4;
    private static final int TRANSACTION_sendData = 5;
    private static final int TRANSACTION_closeDatasource = 6;
    private static final int TRANSACTION_configureDatasource = 7;
    private static final int TRANSACTION_applyLicenseKey = 8;
    private static final int TRANSACTION_getConnectionCode = 9;
    private static final int TRANSACTION_getDatasources = 10;
    private static final int TRANSACTION_getClientIds = 11;
    private static final int TRANSACTION_setBluetoothName = 12;

    public DataReaderStub() {
        // After this, queryLocalInterface with the same descriptor returns this object, which
        // DataReaderClient then calls directly instead of through a proxy.
        this.attachInterface(this,
                "com.milerio.getblue.android.service.IDataReaderService");
    }

    @Override
    public IBinder asBinder() {
        // The object is its own Binder, so it can be handed as-is to other processes.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Descriptor query from the framework, answered with the interface name so callers can
            // check what they are bound to.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.milerio.getblue.android.service.IDataReaderService");
                return true;
            case TRANSACTION_registerListener: {
                // Rejects the transaction if the Parcel was not written for this descriptor; every
                // case checks this before reading arguments.
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                IDataReaderServiceCallback _arg0;
                // Wraps the incoming binder as a callback interface, so the listener can be called
                // back across processes.
                _arg0 = IDataReaderServiceCallbackStub.asInterface(data.readStrongBinder());
                this.registerListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterListener: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                IDataReaderServiceCallback _arg0;
                _arg0 = IDataReaderServiceCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_createDatasource: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                Datasource _arg0;
                // A leading int says whether an object follows: 0 means null and nothing more is
                // read, and any other value means the Datasource's fields come next.
                if (0 != data.readInt()) {
                    _arg0 = (Datasource) Datasource.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                DatasourceConfiguration _arg1;
                // The configuration uses the same null flag, read after the Datasource, so the
                // order must match how the caller wrote them.
                if (0 != data.readInt()) {
                    _arg1 = (DatasourceConfiguration) DatasourceConfiguration.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                long _result = this.createDatasource(_arg0, _arg1);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_openDatasource: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                boolean _result = this.openDatasource(_arg0);
                reply.writeNoException();
                // Booleans travel as ints, 1 for true and 0 for false.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_sendData: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                byte[] _arg1;
                // The whole array is read, followed by offset and length as separate ints, so the
                // range is applied by sendData rather than by marshalling.
                _arg1 = data.createByteArray();
                int _arg2;
                _arg2 = data.readInt();
                int _arg3;
                _arg3 = data.readInt();
                boolean _result = this.sendData(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_closeDatasource: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                boolean _arg1;
                // Any nonzero int is read as true.
                _arg1 = 0 != data.readInt();
                boolean _result = this.closeDatasource(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_configureDatasource: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                DatasourceConfiguration _arg1;
                if (0 != data.readInt()) {
                    _arg1 = (DatasourceConfiguration) DatasourceConfiguration.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                boolean _result = this.configureDatasource(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_applyLicenseKey: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                String _arg0;
                _arg0 = data.readString();
                boolean _result = this.applyLicenseKey(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getConnectionCode: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                long _result = this.getConnectionCode(_arg0);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getDatasources: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                Datasource[] _result = this.getDatasources();
                reply.writeNoException();
                reply.writeTypedArray(_result,
                        Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getClientIds: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                long _arg0;
                _arg0 = data.readLong();
                String[] _result = this.getClientIds(_arg0);
                reply.writeNoException();
                // A null array is written as a length marker, so the caller reads null back.
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_setBluetoothName: {
                data.enforceInterface("com.milerio.getblue.android.service.IDataReaderService");
                String _arg0;
                _arg0 = data.readString();
                this.setBluetoothName(_arg0);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling, which covers standard system codes
        // and otherwise reports the call as unhandled.
        return super.onTransact(code, data, reply, flags);
    }
}
