package com.milerio.bluetooth.emulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DummyBluetoothAdapterTest {

    @Test
    public void emulatorIsEnabledAndClosingADeviceKeepsTheStandardOutput() throws Exception {
        PrintStream out = System.out;
        PrintStream shared = new PrintStream(new ByteArrayOutputStream());
        DummyBluetoothAdapter adapter;
        System.setOut(shared);
        try {
            adapter = new DummyBluetoothAdapter();
        } finally {
            System.setOut(out);
        }
        assertTrue(adapter.isEnabled());

        adapter.getRemoteDevice("01:11:22:33:AA:BB", true).close();
        shared.print("x");
        assertFalse(shared.checkError());
    }
}
