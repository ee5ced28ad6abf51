package com.milerio.getblue.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.milerio.android.FreshApp;
import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.datastream.JsonDataStream;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.android.service.DatasourceConfiguration;
import com.milerio.getblue.android.service.Events;
import com.milerio.getblue.connection.WebSocketServerConnection;
import com.sun.net.httpserver.HttpServer;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection types of the data-reader service, each against a peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DatasourcesTest extends FreshApp {

    private BluetoothService service;
    private final Events events = new Events();

    @Before
    public void setUp() {
        service = Robolectric.buildService(BluetoothService.class).create().get();
        service.addListener(events);
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    /** A datasource as the app stores it: JSON of version 2, then the type's own fields. */
    static Datasource stored(String json) throws Exception {
        return Datasource.read(new JsonDataStream(json));
    }

    static DatasourceConfiguration config(String separator, int packetSize) {
        DatasourceConfiguration cfg = new DatasourceConfiguration();
        cfg.setDataSeparator(separator);
        cfg.setDataPacketSize(packetSize);
        return cfg;
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static String read(InputStream in, int count) throws Exception {
        byte[] b = new byte[count];
        int n = 0;
        while (n < count) {
            n += in.read(b, n, count - n);
        }
        return new String(b);
    }

    @Test
    public void tcpServerSplitsByRegexAndAnswersInHex() throws Exception {
        int port = freePort();
        long id = service.createDatasource(stored("[\"2\",\"" + TcpEndpointConnection.class.getName()
                + "\",-1,false,true,1,\"server\",null," + port + ",1]"), config(";", 100));
        assertTrue(service.openDatasource(id));
        Socket client = null;
        for (int i = 0; client == null && i < 50; i++) {
            try {
                client = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        client.getOutputStream().write("a1;b2;c".getBytes());
        assertEquals("true", events.next("client"));
        assertEquals("a1", events.next("data"));
        assertEquals("b2", events.next("data"));
        assertTrue(service.sendData(id, new byte[] { 0x41, 0x0a }, 0, 2));
        assertEquals("41 0A", read(client.getInputStream(), 5));
        client.close();
        assertEquals("false", events.next("client"));
    }

    @Test
    public void tcpClientDeliversFixedPacketsThenFlushesOnTimeout() throws Exception {
        ServerSocket peerServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        TcpEndpointConnection ds = new TcpEndpointConnection();
        ds.setName("client");
        ds.setAddress("127.0.0.1");
        ds.setPort(peerServer.getLocalPort());
        long id = service.createDatasource(ds, config("", 3));
        assertTrue(service.openDatasource(id));
        Socket peer = peerServer.accept();
        peer.getOutputStream().write("abcdefgh".getBytes());
        assertEquals("abc", events.next("data"));
        assertEquals("def", events.next("data"));
        assertEquals("gh", events.next("data")); // after the data timeout
        peer.close();
        peerServer.close();
    }

    /** A local HTTP server that answers each request with its method and form. */
    static HttpServer httpServer(final LinkedBlockingQueue<String> requests) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/form", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int c; (c = in.read()) >= 0;) {
                body.write(c);
            }
            String form = exchange.getRequestMethod().equals("GET")
                    ? exchange.getRequestURI().getRawQuery() : body.toString();
            String request = exchange.getRequestMethod() + " " + form;
            requests.add(request);
            byte[] reply = ("got " + request + "\n").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    private long http(HttpServer server, boolean active, boolean post) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
        return service.createDatasource(stored("[\"2\",\"" + HttpConnection.class.getName() + "\",-1,"
                + active + ",false,1,\"web\",\"" + url + "\"," + (post ? 1 : 0) + ",\"code\",\"at\"]"),
                config("\\n", 100));
    }

    @Test
    public void httpSendsFormsByGetAndPostAndDeliversReplies() throws Exception {
        LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        HttpServer server = httpServer(requests);
        long get = http(server, false, false);
        long post = http(server, false, true);
        assertTrue(service.openDatasource(get));
        assertTrue(service.openDatasource(post));
        assertEquals("CONNECTED", String.valueOf(waitConnected(get)));
        waitConnected(post);

        // The send reports false when the request takes over a second, as a cold start may.
        service.sendData(get, "a=1".getBytes(), 0, 3);
        assertEquals("GET a=1", requests.poll(10, TimeUnit.SECONDS));
        assertEquals("got GET a=1", events.next("data"));
        service.sendData(post, "b=2".getBytes(), 0, 3);
        assertEquals("POST b=2", requests.poll(10, TimeUnit.SECONDS));
        assertEquals("got POST b=2", events.next("data"));
        service.sendData(get, new byte[0], 0, 0);
        assertEquals("GET ", requests.poll(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void forwardingDatasourcePostsReceivedData() throws Exception {
        LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        HttpServer server = httpServer(requests);
        long sink = http(server, true, true);
        assertTrue(service.openDatasource(sink));
        waitConnected(sink);

        ServerSocket peerServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        TcpEndpointConnection ds = new TcpEndpointConnection();
        ds.setName("scanner");
        ds.setAddress("127.0.0.1");
        ds.setPort(peerServer.getLocalPort());
        assertTrue(service.openDatasource(service.createDatasource(ds, config("\\n", 100))));
        Socket peer = peerServer.accept();
        peer.getOutputStream().write("4711\n".getBytes());

        String request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST code=4711&at="));
        assertEquals("1/0", events.next("packet")); // first packet, no error
        peer.close();
        peerServer.close();
        server.stop(0);
    }

    private Object waitConnected(long id) throws InterruptedException {
        for (int i = 0; i < 100 && service.getDatasourceStatus(id) != com.milerio.getblue.ConnectionState.CONNECTED; i++) {
            Thread.sleep(50);
        }
        return service.getDatasourceStatus(id);
    }

    /** A WebSocket peer of the test; it records the messages it gets, text or binary. */
    static final class Peer extends WebSocketClient {
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();

        Peer(String uri) throws Exception {
            super(new URI(uri));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { got.add(message); }
        @Override public void onMessage(ByteBuffer bytes) { got.add(new String(bytes.array(), bytes.position(), bytes.remaining())); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
        // The test's own certificate names no host.
        @Override protected void onSetSSLParameters(SSLParameters parameters) { }
    }

    /** Connects a peer to a server of the app once that server listens. */
    static Peer connect(String uri, SSLContext ssl) throws Exception {
        for (int i = 0; i < 50; i++) {
            Peer peer = new Peer(uri);
            if (ssl != null) {
                peer.setSocketFactory(ssl.getSocketFactory());
            }
            if (peer.connectBlocking()) {
                return peer;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no server at " + uri);
    }

    /** Text from the peer arrives as lines; data sent reaches the peer. */
    private void exchange(long id, Peer peer) throws Exception {
        assertEquals("true", events.next("client"));
        peer.send("w1\n");
        assertEquals("w1", events.next("data"));
        assertTrue(service.sendData(id, "ok".getBytes(), 0, 2));
        assertEquals("ok", peer.got.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void webSocketServerExchangesWithClient() throws Exception {
        int port = freePort();
        TcpExtendedConnection ds = new TcpExtendedConnection();
        ds.setName("ws-server");
        ds.setPort(port);
        ds.setServer(true);
        long id = service.createDatasource(ds, config("\\n", 100));
        assertTrue(service.openDatasource(id));
        exchange(id, connect("ws://127.0.0.1:" + port, null));
    }

    @Test
    public void webSocketServerListensAgainAfterDispose() throws Exception {
        int port = freePort();
        WebSocketServerConnection ws = new WebSocketServerConnection("ws", port, false);
        ConnectionHandler none = new ConnectionHandler() {
            @Override public void accept(Object connection) { }
            @Override public void reject(Object connection) { }
        };
        ws.open(none);
        connect("ws://127.0.0.1:" + port, null).closeBlocking();
        ws.dispose();
        ws.open(none);
        connect("ws://127.0.0.1:" + port, null).closeBlocking();
        ws.dispose();
    }

    @Test
    public void webSocketClientExchangesWithServer() throws Exception {
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), freePort())) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("hi\n"); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { got.add(message); }
            @Override public void onMessage(WebSocket conn, ByteBuffer bytes) { got.add(new String(bytes.array(), bytes.position(), bytes.remaining())); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        server.start();
        TcpExtendedConnection ds = new TcpExtendedConnection();
        ds.setName("ws-client");
        ds.setAddress("127.0.0.1");
        ds.setPort(server.getAddress().getPort());
        long id = service.createDatasource(ds, config("\\n", 100));
        assertTrue(service.openDatasource(id));
        assertEquals("hi", events.next("data"));
        assertTrue(service.sendData(id, "yo".getBytes(), 0, 2));
        assertEquals("yo", got.poll(10, TimeUnit.SECONDS));
        server.stop();
    }

    @Test
    public void secureWebSocketServerUsesKeystoreOfTheAppsFolder() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        cert.setSerialNumber(BigInteger.ONE);
        cert.setIssuerDN(new X500Principal("CN=test"));
        cert.setSubjectDN(new X500Principal("CN=test"));
        cert.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        cert.setPublicKey(keys.getPublic());
        cert.setSignatureAlgorithm("SHA256WithRSA");
        KeyStore store = KeyStore.getInstance("BKS");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), "keypass".toCharArray(),
                new Certificate[] { cert.generate(keys.getPrivate(), "BC") });
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "keystore.bks");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, "storepass".toCharArray());
        out.close();

        int port = freePort();
        // TcpConnection always serves secure WebSocket: username and password open the keystore.
        long id = service.createDatasource(stored("[\"2\",\"" + TcpConnection.class.getName()
                + "\",-1,false,false,1,\"wss\",null," + port + ",\"storepass\",\"keypass\",1]"), config("\\n", 0));
        assertTrue(service.openDatasource(id));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        Peer peer = connect("wss://127.0.0.1:" + port, ssl);
        exchange(id, peer);
        // A message longer than one read of 4096 bytes arrives whole.
        String big = "a".repeat(4096);
        peer.send(big + "w2\n");
        assertEquals(big, events.next("data"));
        assertEquals("w2", events.next("data"));
    }
}
