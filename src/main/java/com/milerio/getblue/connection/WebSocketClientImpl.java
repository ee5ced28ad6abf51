package com.milerio.getblue.connection;

import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebSocketClientImpl extends WebSocketClient {
    private final int PHASE_INIT=0,PHASE_OPEN=1,PHASE_CLOSED=2;

    private ArrayBlockingQueue messageQueue;
    private WebSocketClientConnection owner;
    private String host;
    private int port;
    private String username, password;
    private String language, versionCode;

    public WebSocketClientImpl(WebSocketClientConnection owner, String host, int port, boolean secure,
            boolean useClientCertificate, String keyStorePath, String username, String password, String language,
            String versionCode) throws URISyntaxException, GetBlueException {
        super(new URI((secure ? "wss://" : "ws://") + host + ":" + port));

        this.messageQueue = new ArrayBlockingQueue<String>(1024);
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.language = language;
        this.versionCode = versionCode;

        if (secure) {
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");

                // Initialize the SSL context appropriately.
                if (useClientCertificate) {
                    KeyStore clientStore = KeyStore.getInstance("BKS");

                    File file = new File(keyStorePath);

                    clientStore.load(new FileInputStream(file), "<keystore-password>".toCharArray());

                    String algorithm = KeyManagerFactory.getDefaultAlgorithm();

                    System.setProperty("ssl.TrustManagerFactory.algorithm", algorithm);

                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                            .getDefaultAlgorithm());
                    keyManagerFactory.init(clientStore, "".toCharArray());

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    tmf.init(clientStore);

                    /* Creating SSLContext with KeyManagerFactory */
                    sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);

                } else {
                    sslContext.init(null, null, null);
                }
                // Connect through a TLS socket
                this.setSocket(sslContext.getSocketFactory().createSocket());
            } catch (Exception e) {

                throw new GetBlueException(State.ACCESSIBLE, e);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public void onMessage(String message) {

        this.messageQueue.add(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.messageQueue.add("\u0004");
    }

    public void sendData(byte[] data, int offset, int length) {
        byte[] temp = new byte[length];
        System.arraycopy(data, offset, temp, 0, length);
        if (this.username != null) {
            try {
                JSONObject message = new JSONObject();
                message.put("type", "MESSAGE");
                message.put("username", this.username);
                message.put("password", this.password);
                message.put("data", new String(temp, "utf-8"));
                message.put("lang", this.language);
                message.put("versionCode", this.versionCode);

                temp = message.toString().getBytes("utf-8");
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }

        this.send(temp);
    }

    public ArrayBlockingQueue getMessageQueue() {
        return messageQueue;
    }
}
