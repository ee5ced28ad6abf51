package com.milerio.bluetooth.android.sdk1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.RemoteDevice;
import com.milerio.bluetooth.android.AndroidBluetoothProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import legacy.bluetooth.library.api.DeviceSocket;
import legacy.bluetooth.library.api.LocalBluetoothDevice;
import legacy.bluetooth.library.api.RemoteBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GerdavaxBluetoothAdapterTest {

    @Test
    public void oldPlatformAdapterFindsAndConnectsDevice() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 4);
        BluetoothAdapter adapter;
        try {
            adapter = AndroidBluetoothProvider.getInstance(RuntimeEnvironment.getApplication()).getAdapter();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(adapter instanceof GerdavaxBluetoothAdapter);
        assertTrue(adapter.isEnabled());

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        LocalBluetoothDevice.getInstance(null).addDevice(new RemoteBluetoothDevice("00:11:22:33:44:55", "scanner",
                new DeviceSocket(new ByteArrayInputStream("4711".getBytes()), sent)));
        final ArrayList<String> found = new ArrayList<String>();
        assertTrue(adapter.startDiscovery(new DiscoveryListener() {
            @Override public void onDiscoveryFinished() { found.add("finished"); }
            @Override public void onDeviceFound(RemoteDevice device) { found.add(device.getName()); }
            @Override public void onDevicesFound(int count) { found.add("" + count); }
        }));
        assertEquals("[scanner, 1, finished]", found.toString());

        RemoteDevice device = adapter.getRemoteDevice("00:11:22:33:44:55", true);
        assertTrue(device.isBonded());
        device.connect();
        byte[] b = new byte[4];
        assertEquals(4, device.getInputStream().read(b));
        assertEquals("4711", new String(b));
        device.getOutputStream().write('x');
        assertEquals("x", sent.toString());
        adapter.release();
    }
}
