/*
 * Runs one dispatcher.sendData call for a datasource's bytes on an AsyncTask background thread and
 * hands its return value back as the task result.
 */
package com.milerio.getblue.android.service;

import android.os.AsyncTask;

final class ReadDataTask extends AsyncTask {
	
	final GetBlueServiceAbstract service;
	
	private long datasourceId;
	private byte[] data;
	private int offset;
	private int length;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return this.service.dispatcher.sendData(datasourceId, data, offset, length);
	}

	public ReadDataTask(GetBlueServiceAbstract service, long datasourceId,
			byte[] buffer, int off, int len) {
		super();
		this.service = service;
		this.datasourceId = datasourceId;
		// Keeps the caller's array itself, not a copy, so the bytes sent are whatever it holds
		// when doInBackground runs.
		this.data = buffer;
		this.offset = off;
		this.length = len;
	}
}
