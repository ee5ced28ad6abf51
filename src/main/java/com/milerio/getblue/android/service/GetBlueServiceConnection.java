/*
 * Starts and binds an Android service from a client context, tracks the binding through
 * ConnectionState, and notifies an optional StateListener at each change. openConnection moves
 * from DISCONNECTED to CONNECTING once startService and bindService succeed; the framework then
 * calls onServiceConnected, which wraps the binder as a GetBlueService and sets CONNECTED.
 * closeConnection unbinds, clears the service, returns to DISCONNECTED and can also stop the
 * service. Opening and closing are synchronized on this object, and each returns false from a
 * state it does not accept.
 */
package com.milerio.getblue.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.milerio.getblue.ConnectionState;

/**
 * Helper class to create and open a connection from the client to a local or
 * remote service.
 * 
 * 
 */
public final class GetBlueServiceConnection implements ServiceConnection {

	private GetBlueService service;

	private Intent serviceIntent;

	private Context context;

	private ConnectionState state;

	private StateListener listener;

	/*
	 * For safety mechanism: ensure the service is defined with Intent.
	 */
	private GetBlueServiceConnection(Context context) {
		this.context = context;
		this.serviceIntent = null;
		this.service = null;
		this.state = ConnectionState.DISCONNECTED;
		this.listener = null;
	}

	/**
	 * The intent names the service to start and bind; with a null intent, openConnection throws.
	 */
	public GetBlueServiceConnection(Context context, Intent serviceIntent) {
		this(context);
		this.serviceIntent = serviceIntent;
	}

	/** Set a state change listener. */
	public GetBlueServiceConnection setListener(StateListener listener) {
		this.listener = listener;
		return this;
	}

	/** The service to operate or null, if not connected. */
	public GetBlueService getService() {
		return this.service;
	}

	/** Is connected to the service. */
	public boolean isConnected() {
		return this.service != null;
	}

	/** Establish the connection to the defined service. */
	public synchronized boolean openConnection() {
		Log.i("GetBlueServiceConnect", "--> openServiceConnection");
		boolean result = false;
		// Only a DISCONNECTED connection may open; a second call while CONNECTING or CONNECTED
		// returns false and changes nothing.
		if (this.state != ConnectionState.DISCONNECTED) {
			result = false;
			Log.i("GetBlueServiceConnect",
					"<-- openServiceConnection return false; state is:"
							+ this.state.toString());
			return result;
		}

		if (this.serviceIntent == null) {
			Log.i("GetBlueServiceConnect",
					"<-- openServiceConnection throw Exception Missing service: use setServiceIntent!");
			throw sneakyThrow(new Exception(
					"Missing service: use setServiceIntent!"));
		}

		Log.i("GetBlueServiceConnect", "starting the service "
				+ this.serviceIntent + " as background...");
		// startService returns null when no matching service is found; result then stays false,
		// binding is skipped and the method returns false.
		ComponentName componentName = this.context
				.startService(this.serviceIntent);
		if (componentName != null) {
			result = true;
		}

		if (result) {
			this.state = ConnectionState.CONNECTING;
			if (this.listener != null)
				this.listener.onStateChanged(this.state);
			Log.i("GetBlueServiceConnect", "binding the service...");
			// BIND_AUTO_CREATE creates the service if needed; the state does not become CONNECTED
			// until the framework later calls onServiceConnected on this object.
			result = context.bindService(this.serviceIntent, this,
					Context.BIND_AUTO_CREATE);
			if (!result) {
				// Back to DISCONNECTED with the started service stopped, so a later open can retry.
				this.state = ConnectionState.DISCONNECTED;
				if (this.listener != null)
					this.listener.onStateChanged(this.state);
				this.context.stopService(this.serviceIntent);
				Log.i("GetBlueServiceConnect",
						"<-- openServiceConnection throw Exception Missing service");
				throw sneakyThrow(new Exception("Missing service "
						+ this.serviceIntent));
			}

		}
		// This is reached with false only when startService returned null; the state was never
		// changed on that path, and no listener call is made.
		if (!result) {
			this.state = ConnectionState.DISCONNECTED;
		}
		Log.i("GetBlueServiceConnect", "<-- openServiceConnection return " + result);
		return result;
	};

	/**
	 * Try to stop the service.
	 */
	public synchronized boolean closeConnection(boolean stopService) {
		Log.i("GetBlueServiceConnect", "--> closeServiceConnection");
		boolean result = true;
		// Closing is allowed only from CONNECTING or CONNECTED; from DISCONNECTED or DISCONNECTING
		// it returns false without unbinding.
		if ((this.state != ConnectionState.CONNECTING)
				&& (this.state != ConnectionState.CONNECTED)) {
			result = false;
			Log.i("GetBlueServiceConnect",
					"<-- closeServiceConnection return false; state is: "
							+ this.state.toString());

		} else {
			this.state = ConnectionState.DISCONNECTING;
			if (this.listener != null)
				this.listener.onStateChanged(this.state);
			Log.i("GetBlueServiceConnect", "unbinding the service...");
			this.context.unbindService(this);
			this.service = null;
			this.state = ConnectionState.DISCONNECTED;
			if (this.listener != null)
				this.listener.onStateChanged(this.state);
			// With stopService set, the result becomes whatever stopService reports; without it, a
			// completed unbind returns true.
			if (stopService) {
				Log.i("GetBlueServiceConnect", "shutdown the service...");
				result = this.context.stopService(this.serviceIntent);
			}

			Log.i("GetBlueServiceConnect", "<-- closeServiceConnection");
		}
		return result;
	};

	/*
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.
	 * ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("GetBlueServiceConnect", "onServiceConnected " + name);
		// A binder that is a LocalCallbackDispatcher is wrapped by GetBlueServiceLocal; any other
		// binder is wrapped by GetBlueServiceRemote.
		if (service instanceof LocalCallbackDispatcher) {
			this.service = GetBlueServiceLocal.asInterface(service);
		} else {
			this.service = GetBlueServiceRemote.asInterface(service);
		}
		this.state = ConnectionState.CONNECTED;
		if (this.listener != null)
			this.listener.onStateChanged(this.state);
	}

	/*
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("GetBlueServiceConnect", "onServiceDisconnected " + name);
		// Clears the service, so isConnected reports false and getService returns null until
		// onServiceConnected runs again.
		this.service = null;
		this.state = ConnectionState.DISCONNECTED;
		if (this.listener != null)
			this.listener.onStateChanged(this.state);
	}

	/** Throws the checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original throwable is thrown
		// unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(...), and nothing is ever returned.
		throw (T) thrown;
	}
}
