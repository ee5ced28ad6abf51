/*
 * Stand-in for the activation (licence) server that com.milerio.license2.ActivationClient calls.
 * A small HTTP server on this machine (127.0.0.1) that refuses every request with the error reply
 * the client parses. One instance serves a run: {@link #at(int)}.
 */
package standin.activation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivationServer implements Runnable {

    /** The reply to every request. */
    public static final String REFUSAL = "Activation refused";

    private static ActivationServer running;

    private final ServerSocket socket;

    private final List<String> requests = new CopyOnWriteArrayList<String>();

    /** The server of this run, listening on 127.0.0.1 at the given port since the first call. */
    public static synchronized ActivationServer at(int port) throws IOException {
        if (running == null) {
            running = new ActivationServer(port);
        }
        return running;
    }

    private ActivationServer(int port) throws IOException {
        socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "Activation server stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The request lines received so far, e.g. "GET /toas-01.ashx?code=... HTTP/1.1". */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                for (String line = requestLine; line != null && line.length() > 0; line = in.readLine()) {
                    // headers are read and dropped
                }
                requests.add(requestLine);
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MILERIO_ActivationResponse>"
                        + "<Error><Description>" + REFUSAL + "</Description></Error>"
                        + "</MILERIO_ActivationResponse>").getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed, or a broken request: wait for the next one
            }
        }
    }
}
