/*
 * Collects every DataReaderCallback call as a string "kind:text" in one blocking queue, and next
 * pulls from that queue while pumping Robolectric's main looper so that posted callbacks can
 * arrive. Tests register an instance with addListener, act, then call next with the kind they wait
 * for. Events of other kinds met on the way are taken off the queue and lost, so a test must ask
 * for kinds in the order they occur.
 */
package com.milerio.getblue.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test listener: records each service event as "kind:text", in arrival order. */
public final class Events implements DataReaderCallback {
    /**
     * Unbounded and thread safe, so callbacks from service threads and from the main looper can
     * add without blocking.
     */
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    /**
     * The text of the next event of the given kind, skipping others; null after 10 s. Runs the
     * main looper meanwhile, where the WebSocket servers post their client events.
     */
    public String next(String kind) throws InterruptedException {
        // Wall-clock deadline: each round idles the looper, then waits up to 50 ms for an event.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = queue.poll(50, TimeUnit.MILLISECONDS);
            if (e != null && e.startsWith(kind + ":")) {
                // Strips the kind and its colon, so "data:one" asked for as "data" gives "one".
                return e.substring(kind.length() + 1);
            }
        }
        return null;
    }

    /**
     * Decodes with the platform default charset.
     */
    @Override public void onDataReceived(long id, byte[] b, int off, int len) { queue.add("data:" + new String(b, off, len)); }
    @Override public void onDataSourceEvent(long id, String client, boolean opened, String m) { queue.add("client:" + opened); }
    @Override public void onDetail(long id, int seq, int queued, int err, String m) { queue.add("packet:" + seq + "/" + err); }
    @Override public void onStateChanged(long id, int attempt) { queue.add("attempt:" + attempt); }
    @Override public void onStatus(long id, int error, String m) { queue.add("status:" + error); }
    /**
     * The id goes first, before a space, so GetBlueServiceTest can parse it back as a number.
     */
    @Override public void onMessage(long id, String m) { queue.add("message:" + id + " " + m); }
    @Override public void onLicenseMessage(String m) { queue.add("license:" + m); }
    @Override public void onBluetoothRestarted() { queue.add("restarted:"); }
    @Override public void onInfo(long id, int type, String m) { queue.add("info:" + type); }
    @Override public void onWarning(long id, int type, String m) { queue.add("warning:" + type); }
}
