/*
 * Sets the full edition up as a TCP client of a server socket on loopback, launches it through
 * EditionStart, and accepts its connection. It then types a code into the manual input dialog and
 * reads it back from the socket. The preferences must be committed before launch because the app
 * connects while it starts.
 */
package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.milerio.android.FreshApp;
import com.milerio.android.R;
import com.milerio.android.TApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The full edition, set up as a TCP client of a PC on this machine, sends a code typed by hand. */
@RunWith(RobolectricTestRunner.class)
public class EndToEndTest extends FreshApp {

  @Test
  public void manuallyEnteredCodeReachesThePc() throws Exception {
    // Port 0 lets the system pick a free port, and the backlog is 1. Binding to loopback keeps the
    // listener on this machine.
    try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // Turns off the settings question, and stores the current version code under
      // LAST_VERSION_CODE, the key the last welcome page writes, so the launch can reach the
      // scanner directly. The port is stored as a string.
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
          .putString("BLUESCANNER.SERVICE_TYPE", "TCP_CLIENT")
          .putString("BLUESCANNER.HOST_NAME", "127.0.0.1")
          .putString("BLUESCANNER.TCP_PORT", String.valueOf(pc.getLocalPort()))
          .putBoolean("BLUESCANNER.ASK_FOR_SETTINGS", false)
          .putInt("LAST_VERSION_CODE", ((TApplication) RuntimeEnvironment.getApplication()).getVersionCode()).commit();
      Activity activity = EditionStart.launch(new ArrayList<Intent>());
      // Makes accept throw SocketTimeoutException after 10 seconds instead of waiting for good.
      pc.setSoTimeout(10000);
      Socket peer = pc.accept();

      activity.findViewById(R.id.manual_input_button).performClick();
      // Runs the posted work that shows the manual input dialog, which the next line fetches as
      // the newest dialog.
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      ((EditText) shadowOf(dialog).getView()).setText("E2E-4711");
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();

      peer.setSoTimeout(10000);
      InputStream in = peer.getInputStream();
      byte[] data = new byte[8];
      // A single read may return fewer bytes than asked, so the loop repeats until all 8 have
      // arrived.
      for (int n = 0; n < data.length; ) {
        n += in.read(data, n, data.length - n);
      }
      // Only 8 bytes, the length of "E2E-4711", are read; anything the app sends after them is not
      // checked. Decoding uses the platform charset.
      assertEquals("E2E-4711", new String(data));
      peer.close();
    }
  }
}
