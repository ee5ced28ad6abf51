/*
 * Binder callback interface for reader events, since it extends IInterface. Every method may throw
 * RemoteException because a call can cross processes, and every event except onComplete and
 * onFinished carries the clientId it concerns.
 */
package com.milerio.getblue.android.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDataReaderServiceCallback extends IInterface {

	public void onComplete() throws RemoteException;

	public void onProgress(long clientId, int offset) throws RemoteException;

	public void onRecord(long clientId, int id, int index, int length, String nestingName) throws RemoteException;

	public void onMessage( long clientId, int level, String message) throws RemoteException;

	public void onFileName(long clientId, String fileName) throws RemoteException;

	public void onFileOpened(long clientId, String fileName, boolean isNew, String absolutePath) throws RemoteException;

	public void onWarning( long clientId, int errorCode, String message) throws RemoteException;

	public void onData( long clientId, byte[] data, int off, int len) throws RemoteException;

	public void onStatus(long clientId, int status, String message) throws RemoteException;

	public void onFinished(String message) throws RemoteException;

}
