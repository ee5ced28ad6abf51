package com.milerio.bluetooth.android.sdk2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.RemoteDevice;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfficialBluetoothAdapterTest {

    @Test
    public void discoveryFinishesAtTheEndOfTheRoundAfterAStopAndStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.bluetooth.BluetoothAdapter system = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        system.enable();
        shadowOf(system).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        OfficialBluetoothAdapter adapter = new OfficialBluetoothAdapter(app);
        final ArrayList<String> events = new ArrayList<String>();
        assertTrue(adapter.startDiscovery(new DiscoveryListener() {
            @Override public void onDiscoveryFinished() { events.add("finished"); }
            @Override public void onDeviceFound(RemoteDevice device) { events.add(device.getAddress()); }
            @Override public void onDevicesFound(int count) { events.add("" + count); }
        }));

        adapter.onStop();
        adapter.onStart();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[00:11:22:33:44:55, 1, finished]", events.toString());
    }
}
