/*
 * Stand-in for DeviceSocket of the old Android 1.x Bluetooth library (legacy.bluetooth.library.api),
 * which no package registry serves: a connection over the two streams it is given.
 */
package legacy.bluetooth.library.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceSocket {
    private final InputStream input;
    private final OutputStream output;

    public DeviceSocket(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            // closed anyway
        }
    }
}
