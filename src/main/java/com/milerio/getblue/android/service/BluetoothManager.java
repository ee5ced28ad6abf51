package com.milerio.getblue.android.service;

import android.content.Context;

import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.PairingCallback;
import com.milerio.bluetooth.android.AndroidBluetoothProvider;
import com.milerio.getblue.GetBlueReader;

import java.util.Iterator;

/**
 * This class manages the Bluetooth adapter and its restart, which is
 * done in two steps:
 * <ol>
 *   <li>Stopping every Bluetooth client datasource and notifying the stop
 *       to the listener</li>
 *   <li>Reopening them once the adapter has been restarted</li> 
 * </ol>
 */
public final class BluetoothManager implements PairingCallback {

    /**
     * Null if adapter creation failed or after disposeAdapter.
     */
    public final BluetoothAdapter getAdapter() {
        return adapter;
    }

    final GetBlueServiceCore service;
    private BluetoothAdapter adapter;
    private boolean restarting;

    /**
     * Create the Bluetooth manager for the current service, creating the
     * BluetoothAdapter for Android.
     * 
     * @param ctx
     *            the current Android context
     */
    public BluetoothManager(GetBlueServiceCore service, Context ctx) {
        this.service = service;
        
        try {
            GetBlueServiceCore.log.debug("Creating Bluetooth adapter...");
            // On failure the adapter stays null. restartAdapter then refuses and disposeAdapter
            // does nothing.
            adapter = AndroidBluetoothProvider.getInstance(ctx).getAdapter();
            restarting = false;
        } catch (BluetoothException ex) {
            GetBlueServiceCore.log.error("Error while creating Bluetooth adapter", ex);
        }
    }

    /**
     * Release the internal adapter, shutting down the interface.
     */
    public final void disposeAdapter() {
        if (adapter == null) {
            return;
        }
        
        try {
            GetBlueServiceCore.log.debug("Disposing Bluetooth adapter...");
            adapter.release();
            // Cleared only after a successful release, so a failed release leaves the adapter in
            // place.
            adapter = null;
        } catch (BluetoothException ex) {
            GetBlueServiceCore.log.error("Error in disposing Bluetooth adapter", ex);
        }
    }

    /**
     * Restart the Bluetooth subsystem. First close every Bluetooth client
     * connection, then restart the adapter. When the restart has completed,
     * {@link #onPinRequested()} reopens the Bluetooth client datasources.
     * 
     * @return true if the restart was started
     */
    public final synchronized boolean restartAdapter() {
        Iterator ii;
        GetBlueReader gbs;
        boolean result;
        
        if (restarting || adapter == null) {
            GetBlueServiceCore.log.warn("Unable to restart Bluetooth service");
            result = false;
        } else {
            result = false;
            restarting = true;
            
            ii = service.datasources.values().iterator();
            while (ii.hasNext()) {
                gbs = (GetBlueReader) ii.next();
                
                // Only Bluetooth client datasources are disconnected. Other datasources keep
                // running through the restart.
                if ("BLUETOOTH-CLIENT".equals(gbs.getDatasourceInfo().getAddress())) {
                    GetBlueServiceCore.log.trace("Disconnecting Bluetooth device " + gbs.getDatasourceInfo().getDeviceName());
                    gbs.disconnect();
                }
            }
            
            try {
                GetBlueServiceCore.log.info("Restarting the Android Bluetooth service");
                // The listener hears about the stop before pairing is requested.
                service.listener.onBluetoothRestarted();
                adapter.requestPairing(this);
                result = true;
            } catch (BluetoothException ex) {
                GetBlueServiceCore.log.error("Error in restarting bluetooth", ex);
                
                service.listener.onLicenseMessage(ex.getMessage());
                // Clearing the flag on failure lets isSendable pass again and allows a later
                // restart.
                restarting = false;
                result = false;
            }
        }
        
        return result;
    }
    
    /** 
     * Callback invoked when the adapter restart requested by {@link #restartAdapter()} has completed */
    @Override
    public final void onPinRequested() {
        // A null message reports that the restart has completed.
        service.listener.onLicenseMessage(null);
        
        Iterator ii;
        GetBlueReader gbs;
        
        restarting = false;
        
        try {
            GetBlueServiceCore.log.info("Android Bluetooth service restarted: waiting a moment to prevent errors...");
            // Blocks the calling thread for 10 s (10000 ms) before the Bluetooth clients
            // reconnect.
            Thread.sleep(10000);
        } catch (InterruptedException ex) {
            GetBlueServiceCore.log.error("Error in Waiting bluetooth stack", ex);
        }

        ii = service.datasources.values().iterator();
        while (ii.hasNext()) {
            gbs = (GetBlueReader) ii.next();
            
            if ("BLUETOOTH-CLIENT".equals(gbs.getDatasourceInfo().getAddress())) {
                GetBlueServiceCore.log.info("Opening connection for bluetooth datasource " + gbs.getDatasourceInfo().getDeviceName());
                gbs.connect();
            }
        }
    }

    /**
     * Tell if the datasource can be used: Bluetooth client datasources are
     * not usable while Bluetooth is restarting.
     */
    public final boolean isSendable(GetBlueReader gbs) {
        // Datasources other than Bluetooth clients are always sendable.
        return !restarting || !"BLUETOOTH-CLIENT".equals(gbs.getDatasourceInfo().getAddress());
    }

}
