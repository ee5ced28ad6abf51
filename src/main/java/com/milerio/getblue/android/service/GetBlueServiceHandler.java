/*
 * Turns each DataReaderCallback and StateListener call, which may come from any thread, into an
 * Android Message queued on this Handler, then replays it on the handler's looper thread against
 * the stored callbacks. Data messages carry a ServiceMessage with the datasource ID and an
 * optional payload, while the code in what tells ServiceMessage.dispatch which target method to
 * call. Numbers travel in arg1 and arg2. Service state changes use code 20 with the
 * ConnectionState itself as obj and go to the StateListener instead.
 */
package com.milerio.getblue.android.service;

import android.os.Handler;
import android.os.Message;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.ConnectionState;

/**
 * Default implementation for {@link DataReaderCallback} interface. It maps 
 * the GBS callbacks into Android messages, using its internal 
 * {@link android.os.Handler} for multi-thread support. 
 */
public final class GetBlueServiceHandler extends Handler implements StateListener, DataReaderCallback {

    /** Local logger */
    protected static final Logger log = LoggerFactory.getLogger("GetBlueServiceHandler");

    /**
     * Either field may be null; handleMessage then drops the matching messages.
     */
    private DataReaderCallback target;
    private StateListener      callback;

    /** 
     * Create a new callback instance 
     */
    public GetBlueServiceHandler(DataReaderCallback target, StateListener listener) {
        this.target = target;
        this.callback = listener;
    }

    // ------------------------------------------------------------------------
    // Handler
    // ------------------------------------------------------------------------
    
    /** 
     * Process all GBS messages producing callbacks to the current {@link DataReaderCallback}
     * supplied to this instance; service state messages go to the {@link StateListener}.
     */
    @Override
    public final void handleMessage(Message msg) {
        // Code 20 is the only message whose obj is not a ServiceMessage, so it must be tested
        // before the cast below; codes dispatch does not know are ignored.
        if (msg.what == 20) {
            if (callback != null) {
                callback.onStateChanged((ConnectionState) msg.obj);
            }
        } else if (target != null) {
            ((ServiceMessage) msg.obj).dispatch(msg, target);
        }
    }

    // ------------------------------------------------------------------------
    // DataReaderCallback
    // ------------------------------------------------------------------------

    /** Posts a connection attempt of the given datasource */
    @Override
    public final void onStateChanged(long datasourceID, int attempt) {
        log.debug("Datasource #" + datasourceID + ": connecting attempt " + attempt);

        // obtainMessage binds the message to this handler, so sendToTarget queues it for
        // handleMessage on the looper thread.
        Message msg = super.obtainMessage(1);
        msg.obj = new ServiceMessage(this, datasourceID);
        msg.arg1 = attempt;
        msg.sendToTarget();
    }

    @Override
    public final void onStatus(long datasourceID, int code, String hint) {
        log.debug("Datasource #" + datasourceID + ": connection code " + code);
        postConnectionEvent(datasourceID, true, code, hint);
    }

    @Override
    public final void onInfo(long datasourceID, int code, String hint) {
        log.debug("Datasource #" + datasourceID + ": disconnection code " + code);
        postConnectionEvent(datasourceID, false, code, hint);
    }

    @Override
    public final void onDataSourceEvent(long datasourceID, String clientId, boolean connected, String disconnectReason) {
        log.debug("Datasource #" + datasourceID + ": client " + (connected ?"connected" : ("disconnected by " + disconnectReason)));
        
        // Packs both strings into one payload that dispatch splits at the first '|': client "dev1"
        // with reason "timeout" becomes "dev1|timeout", so a clientId holding '|' would be split
        // at the wrong place.
        String body = clientId + "|" + disconnectReason;
        Message msg = super.obtainMessage(3);
        msg.arg1 = (connected ? 1 : 0);
        msg.obj = new ServiceMessage(this, datasourceID, body);
        msg.sendToTarget();
    }

    @Override
    public final void onDataReceived(long datasourceID, byte[] data, int offset, int count) {
        log.debug("Datasource #" + datasourceID + ": received " + count + " bytes");

        Message msg = super.obtainMessage(6);
        msg.arg1 = offset;
        msg.arg2 = count;
        // The array reference itself is queued, so the target reads its contents only when the
        // message is handled.
        msg.obj = new ServiceMessage(this, datasourceID, data);
        msg.sendToTarget();
    }

    @Override
    public final void onWarning(long datasourceID, int code, String hint) {
        log.debug("Datasource #" + datasourceID + ": spedition code " + code);

        Message msg = super.obtainMessage(7);
        msg.arg1 = code;
        msg.obj = new ServiceMessage(this, datasourceID, hint);
        msg.sendToTarget();
    }
    

    @Override
    public final void onDetail(long datasourceID, int sequence, int count, int error, String hint) {
        // A zero error is a successful packet and keeps the count; a failure uses arg2 for the
        // error, so dispatch hands the sequence back as the count.
        if (error == 0) {
            log.debug("Datasource #" + datasourceID + ": redirected  " + sequence);
            
            Message msg = super.obtainMessage(9);
            msg.arg1 = sequence;
            msg.arg2 = count;
            msg.obj = new ServiceMessage(this, datasourceID);
            msg.sendToTarget();
        } else {
            log.debug("Datasource #" + datasourceID + ": redirection failed " + error);

            Message msg = super.obtainMessage(10);
            msg.arg1 = sequence;
            msg.arg2 = error;
            msg.obj = new ServiceMessage(this, datasourceID, hint);
            msg.sendToTarget();
        }
    }
    

    @Override
    public final void onBluetoothRestarted() {
        log.debug("Bluetooth stopping");
        // Code 11 marks Bluetooth clients being stopped; code 12, from onLicenseMessage, follows
        // with a null body once BluetoothManager finishes the restart, or the error text if the
        // request failed.
        postBluetoothEvent(false, null);
    }


    @Override
    public final void onLicenseMessage(String body) {
        log.debug("Bluetooth started: " + body);
        postBluetoothEvent(true, body);
    }

    @Override
    public final void onMessage(long datasourceID, String body) {
        log.debug("License expiration: " + datasourceID);
        
        Message msg = super.obtainMessage(13);
        // GetBlueServiceCore.report passes the license expiry here, or -2 for an unexpected
        // license instance; it travels as a Long under ID 0, and the body is not queued, so the
        // target always gets null.
        msg.obj = new ServiceMessage(this, 0, Long.valueOf(datasourceID));
        msg.sendToTarget();
    }

    // ------------------------------------------------------------------------
    // StateListener
    // ------------------------------------------------------------------------

    @Override
    public final void onStateChanged(ConnectionState state) {
        log.debug("Service connection state: " + state);

        Message msg = super.obtainMessage(20);
        msg.obj = state;
        msg.sendToTarget();
    }

    
    private void postConnectionEvent(long datasourceID, boolean open, int code, String hint) {
        // Open and close results share one layout: code 2 for onStatus, 4 for onInfo, with the
        // code in arg1.
        Message msg = super.obtainMessage((open ? 2 : 4));
        msg.arg1 = code;
        msg.obj = new ServiceMessage(this, datasourceID, hint);
        msg.sendToTarget();
    }
    

    private void postBluetoothEvent(boolean reopen, String pincode) {
        Message msg = super.obtainMessage((reopen ? 12 : 11));
        msg.obj = new ServiceMessage(this, 0, pincode);
        msg.sendToTarget();
    }

}
