package com.milerio.getblue.connection;

import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.Device;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.State;

import java.net.URISyntaxException;

public final class WebSocketClientConnection extends AbstractConnection implements Device {

    /* Connection properties */
    private String name;
    private int port;
    private String host;
    /* Incoming connection listener */
    private ConnectionHandler listener;
    /* Device is enabled */
    private boolean enabled;
    /* Websocket client implementation */
    private WebSocketClientImpl client;
    /* Secure connection */
    private boolean secure;
    /* Use client certificate */
    private boolean useClientCertificate;
    /* Path to key store on the device */
    private String keyStorePath;
    /* User credentials */
    private boolean useLogin;
    private String username;
    private String password;
    /* Calling application versionCode and language, sent to the server */
    private String language;
    private String versionCode;
    /* Received bytes not yet handed to the reader */
    private byte[] pending;
    private int pendingOffset;

    public WebSocketClientConnection(String name, String host, int port, boolean enabled, boolean secure,
            boolean useClientCertificate, String keyStorePath, boolean useLogin, String username, String password,
            String language, String versionCode) {
        super();
        this.name = name;
        this.port = port;
        this.host = host;

        this.listener = null;
        this.enabled = enabled;

        this.client = null;
        this.secure = secure;
        this.useClientCertificate = useClientCertificate;
        this.keyStorePath = keyStorePath;
        this.useLogin = useLogin;
        this.username = username;
        this.password = password;
        this.language = language;
        this.versionCode = versionCode;
    }

    @Override
    public String getDeviceName() {
        return this.name;
    }

    @Override
    protected Device getDevice() {
        return this;
    }

    /**
     * Returns the connection type label.
     * 
     * @return the string "Websocket-Client"
     */
    @Override
    public String getAddress() {
        return "Websocket-Client";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void disconnect(final boolean closeService) {
        if (client != null) {
            client.close();
            client = null;
        }
        pending = null;
        pendingOffset = 0;
    }

    @Override
    public void connect(final ConnectionHandler listener) throws GetBlueException {
        GetBlueException exception = null;
        this.listener = listener;
        if (client == null) {
            try {
                client = new WebSocketClientImpl(this, host, port, secure, useClientCertificate, keyStorePath,
                        useLogin ? username : null, password, language, versionCode);
                if (!client.connectBlocking()) {
                    exception = new GetBlueException(State.ACCESSIBLE, null);
                }

            } catch (URISyntaxException e) {

                exception = new GetBlueException(State.ACCESSIBLE, e);
            } catch (InterruptedException e) {

                exception = new GetBlueException(State.ACCESSIBLE, e);
            }
        }
        if (exception != null) {
            client = null;
            throw exception;
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isAccessible() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public int readData(final byte[] buffer, final int offset, final int length) {
        int result = -1;
        try {
            if (pending == null) {
                String replyMessage = (String) client.getMessageQueue().take();
                if (!replyMessage.equals("\u0004")) {
                    pending = replyMessage.getBytes();
                    pendingOffset = 0;
                }
            }
            if (pending != null) {
                result = copyPending(buffer, offset, length);
            } else {

                result = -1;
            }
        } catch (InterruptedException e) {
        }
        return result;
    }

    private int copyPending(final byte[] buffer, final int offset, final int length) {
        int count = Math.min(Math.min(length, buffer.length - offset), pending.length - pendingOffset);
        count = Math.max(count, 0);
        System.arraycopy(pending, pendingOffset, buffer, offset, count);
        pendingOffset += count;
        if (pendingOffset >= pending.length) {
            pending = null;
            pendingOffset = 0;
        }
        return count;
    }

    @Override
    public void writeData(final byte[] buffer, final int offset, final int length) {
        this.client.sendData(buffer, offset, length);
    }
}
