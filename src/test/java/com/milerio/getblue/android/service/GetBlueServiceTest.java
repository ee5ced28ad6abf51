/*
 * Exercises the GetBlue service end to end under Robolectric: bound locally through
 * GetBlueServiceConnection, reached through a binder that forces the cross-process proxy path, and
 * fed licence keys to check the demo text. Each test talks to a real TCP peer, a loopback
 * ServerSocket the test owns, which the service's client datasource connects to. runDatasource is
 * the shared script, and Events turns the service callbacks into values the test waits on. Any
 * service built is kept in created, so tearDown can destroy it before the peer socket closes.
 */
package com.milerio.getblue.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.milerio.android.FreshApp;
import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.getblue.ConnectionState;
import com.milerio.getblue.android.connection.TcpEndpointConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetBlueServiceTest extends FreshApp {

    /** A remote edition of the service, for the cross-process binder path. */
    public static final class RemoteService extends GetBlueServiceRemote {
    }

    /**
     * Port 0 lets the system pick a free port, which createTcpClient reads back. A backlog of 1 is
     * enough because each test accepts a single connection.
     */
    private final ServerSocket peerServer;
    /**
     * Null until a test builds a service; tearDown then calls onDestroy on it.
     */
    private GetBlueServiceAbstract created;

    public GetBlueServiceTest() throws Exception {
        peerServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Guards tests that fail before building a service.
        if (created != null) {
            created.onDestroy();
        }
        peerServer.close();
    }

    private long createTcpClient(GetBlueService service) {
        TcpEndpointConnection ds = new TcpEndpointConnection();
        ds.setName("peer");
        ds.setAddress("127.0.0.1");
        ds.setPort(peerServer.getLocalPort());
        DatasourceConfiguration cfg = new DatasourceConfiguration();
        // Given as the two characters backslash and n. runDatasource shows that the service splits
        // "one\ntwo\n" at real newlines into "one" and "two".
        cfg.setDataSeparator("\\n");
        // Returns the id that the later datasource calls take.
        return service.createDatasource(ds, cfg);
    }

    /** Runs a TCP client datasource through the service: events, send, list, status, close. */
    private void runDatasource(GetBlueService service) throws Exception {
        Events events = new Events();
        service.addListener(events);
        long id = createTcpClient(service);
        assertTrue(service.openDatasource(id));
        // Blocks until the service's client connects, so openDatasource has started the connection
        // by now.
        Socket peer = peerServer.accept();
        peer.getOutputStream().write("one\ntwo\n".getBytes());
        // The separator is stripped, and each piece arrives as its own data event.
        assertEquals("one", events.next("data"));
        assertEquals("two", events.next("data"));
        assertEquals(ConnectionState.CONNECTED, service.getDatasourceStatus(id));

        assertTrue(service.sendData(id, "hi".getBytes(), 0, 2));
        byte[] got = new byte[2];
        InputStream in = peer.getInputStream();
        // Expects a single read to return both bytes sent.
        assertEquals(2, in.read(got));
        assertArrayEquals("hi".getBytes(), got);

        assertEquals("peer", service.getDatasources()[0].getName());
        assertNull(service.getClientIds(id)); // a client datasource has no clients
        assertTrue(service.configureDatasource(id, new DatasourceConfiguration()));
        assertTrue(service.closeDatasource(id, true));
        assertEquals(0, service.getDatasources().length);
        assertNull(service.getDatasourceStatus(id));
        assertEquals(-1, in.read()); // the peer sees the connection closed
    }

    /** The service as the app binds it, through a GetBlueServiceConnection. */
    private GetBlueService bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothService.class);
        // Built and created by Robolectric, then kept in created so that tearDown destroys it.
        BluetoothService svc = Robolectric.buildService(BluetoothService.class, intent).create().get();
        created = svc;
        // Tells the shadow application to hand back svc's own binder whenever this intent is
        // bound, since nothing else answers bindService here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), svc.onBind(intent));

        GetBlueServiceConnection connection = new GetBlueServiceConnection(app, intent);
        assertTrue(connection.openConnection());
        // The connection's callback is posted to the main looper; without this idle, isConnected
        // would still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connection.isConnected());
        return connection.getService();
    }

    @Test
    public void serviceBoundThroughServiceConnectionRunsDatasource() throws Exception {
        runDatasource(bind());
    }

    /** A certificate of the app's subject, signed by a key that keytool makes, in base 64. */
    private static String foreignCertificate() throws Exception {
        // nanoTime in the name keeps runs from clashing on the same file.
        File store = new File(System.getProperty("java.io.tmpdir"), "foreign" + System.nanoTime() + ".p12");
        // Uses the same distinguished name as the app's subject, so only the signing key differs.
        // inheritIO sends keytool's output to the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "secret", "-alias", "a", "-keyalg", "RSA",
                "-dname", "CN=BlueScanner").inheritIO().start();
        // An exit code of 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        // Deleted once loaded, since the keys are held in memory from here on.
        store.delete();
        // Base 64 of the certificate's DER bytes.
        return Base64.getEncoder().encodeToString(keys.getCertificate("a").getEncoded());
    }

    @Test
    public void keysNotSignedByTheAppKeyAreRefusedAndDemoTextStays() throws Exception {
        GetBlueService service = bind();
        Events events = new Events();
        service.addListener(events);
        // A plain key and a foreign certificate must both be refused.
        for (String key : new String[] {"ABCD-1234", foreignCertificate()}) {
            service.applyLicenseKey(key);
            String answer = events.next("message"); // "expiry detail"; no expiry above 0
            // Events writes onMessage's long argument before the first space, so "0 ..." or "-1
            // ..." passes and "30 ..." fails.
            assertTrue(answer, Long.parseLong(answer.substring(0, answer.indexOf(' '))) <= 0);
            assertFalse(answer, answer.endsWith("No license (type 83)")); // the certificate licence answered
        }

        assertTrue(service.openDatasource(createTcpClient(service)));
        Socket peer = peerServer.accept();
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < 15; i++) { // the usage counter swaps in the demo text within 15 reads
            peer.getOutputStream().write("1\n".getBytes());
            got.add(events.next("data"));
        }
        // got.toString() in the failure message lists every piece read.
        assertTrue(got.toString(), got.contains("Demo version - please register!"));
    }

    @Test
    public void remoteServiceRunsDatasourceThroughProxyAndStub() throws Exception {
        RemoteService svc = Robolectric.buildService(RemoteService.class).create().get();
        created = svc;
        // The service's own binder, which the wrapper below forwards to.
        final IBinder binder = svc.onBind(new Intent());
        // A binder that is not found in this process, as a client in another process sees it:
        // every call then goes through DataReaderServiceProxy and DataReaderStub in parcels.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the parcels to the real binder unchanged, so the service's stub unmarshals
                // the call and writes the reply parcel that the proxy reads.
                return binder.transact(code, data, reply, flags);
            }
        };
        // runDatasource then drives the proxy exactly as it drives the local service.
        runDatasource(GetBlueServiceRemote.asInterface(remote));
    }
}
