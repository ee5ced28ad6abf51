/*
 * Adapts the events of one registered reader into calls on the service's DataReaderCallback, each
 * tagged with the datasource's creation time, which GetBlueServiceCore sets to the registry ID.
 * Error events turn a null exception into code 0 and a null message. Received data is reported to
 * the listener and then routed through the core's current output datasource. Input data is
 * forwarded to that output, and data arriving on the active output can be echoed back to local
 * readers.
 */
package com.milerio.getblue.android.service;

import com.milerio.getblue.ConnectionListener;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.GetBlueReader;
import com.milerio.getblue.PacketCallback;

import java.util.Iterator;

final class DatasourceCallbacks implements PacketCallback, ConnectionListener {
    final GetBlueServiceCore core;
    /**
     * Not final; GetBlueServiceCore.getDatasources reads it back through the reader's dispatcher.
     */
    Datasource datasource;
    
    public DatasourceCallbacks(GetBlueServiceCore core, Datasource datasource) {
        this.core = core;
        this.datasource = datasource;
    }

    private void logEvent(String eventName) {
        GetBlueServiceCore.log.trace("Datasource " + datasource.getName() + " event " + eventName);
    }

    // --------------------------------------------------
    // PacketCallback
    // --------------------------------------------------

    @Override
    public final void onPacketResult(int sequence, int packetCount, GetBlueException ex) {
        String message = null;
        int errCode = 0;
        if (ex != null) {
            errCode = ex.getCode();
            message = ex.getMessage();
            GetBlueServiceCore.log.error("Error while forwarding data to datasource " + datasource, ex);
        }
        // A failed packet keeps its sequence numbers, and the listener tells success from failure
        // only by errCode being 0.
        core.listener.onDetail(datasource.getCreationTime(), sequence, packetCount, errCode, message);
    }
        
    // --------------------------------------------------
    // ConnectionListener
    // --------------------------------------------------

    @Override
    public final void onAttempt(int attempt) {
        core.listener.onStateChanged(datasource.getCreationTime(), attempt);
    }

    @Override
    public final void onError(GetBlueException ex) {
        String message = null;
        int errCode = 0;
        if (ex != null) {
            errCode = ex.getCode();
            message = ex.getMessage();
            GetBlueServiceCore.log.error("Error while connecting to datasource " + datasource, ex);
        }
        core.listener.onStatus(datasource.getCreationTime(), errCode, message);
    }

    @Override
    public final void onOpened(Object clientId, boolean open, GetBlueException ex) {
        String msg = null;
        if (ex != null) {
            msg = ex.getMessage();
            GetBlueServiceCore.log.error("Error while communicating with the client " + clientId + " of datasource " + datasource, ex);
        }
        
        // clientId must be non-null, since toString is called on it; the message is null when no
        // exception came with the event.
        core.listener.onDataSourceEvent(datasource.getCreationTime(), clientId.toString(), open, msg);
    }

    @Override
    public final void onData(byte[] input, int offset, int count) {
        if (GetBlueServiceCore.log.isErrorEnabled()) {
            logEvent("data read");
        }

        byte[] data = input;
        // When the license expiry is already past and the usage counter refuses, the whole payload
        // is swapped for the demo bytes, with offset and count reset to cover them, so the
        // listener and every forwarding target receive the demo text instead.
        if (core.license.getExpiration() < System.currentTimeMillis()) {
            if (!core.validator.checkUsage()) {
                data = core.demoBytes;
                offset = 0;
                count = data.length;
            }
        }

        core.listener.onDataReceived(datasource.getCreationTime(), data, offset, count);
        // Without an output datasource the data only reaches the listener.
        if (core.outputDatasource == null) {
            return;
        }

        // An inactive datasource is an input, so its data goes to the single output datasource.
        if (!datasource.isActive()) {
            try {
                if (!core.outputDatasource.sendData(data, offset, count)) {
                    throw new GetBlueException(GetBlueException.ERROR_WRITE);
                }
    
                if (GetBlueServiceCore.log.isErrorEnabled()) {
                    logEvent("forwarded data"); 
                }
            } catch (GetBlueException ex) {
                if (GetBlueServiceCore.log.isErrorEnabled()) {
                    logEvent("failed forwarding data"); 
                }
                
                // sentCount only grows on successful sends, so the failed packet is numbered one
                // past the last success: with 4 sent, it is reported as sequence 5 of 5.
                int sequence = core.outputDatasource.sentCount + 1;
                onPacketResult(sequence, sequence, ex);
            }
        } else if (core.outputDatasource.autoForward) {
            // Here this datasource is the active output with bidirectional mode on, so its data is
            // sent back to every local reader except the output itself; each failure is reported
            // on its own and the loop goes on to the next reader.
            GetBlueReader gbs = null;
            Iterator ii = core.datasources.values().iterator();
            
            while (ii.hasNext()) {                                
                try {
                    gbs = (GetBlueReader) ii.next();
                    
                    if (gbs == core.outputDatasource) {
                        continue;
                    }
        
                    if (!gbs.isLocalSource()) {
                        continue;
                    }
        
                    if (!gbs.sendData(data, offset, count)) {
                        throw new GetBlueException(GetBlueException.ERROR_WRITE);
                    }
                                    
                    if (GetBlueServiceCore.log.isErrorEnabled()) {
                        logEvent("forwarded response to " + gbs.getDatasourceInfo().getDeviceName()); 
                    }
                } catch (GetBlueException ex) {                                
                    if (GetBlueServiceCore.log.isErrorEnabled()) {
                        logEvent("failed forwarding response to " + gbs.getDatasourceInfo().getDeviceName()); 
                    }
                    
                    int sequence = core.outputDatasource.sentCount + 1;
                    onPacketResult(sequence, sequence, ex);
                }
            }
        }
    }

    @Override
    public final void onWritten(GetBlueException ex) {
        String message = null;
        int errCode = 0;
        if (ex != null) {
            errCode = ex.getCode();
            message = ex.getMessage();
            GetBlueServiceCore.log.error("Error while sending data to datasource " + datasource, ex);
        }

        core.listener.onWarning(datasource.getCreationTime(), errCode, message);
    }

    @Override
    public final void onFailure(GetBlueException ex) {
        String message = null;
        int errCode = 0;
        if (ex != null) {
            errCode = ex.getCode();
            message = ex.getMessage();
            GetBlueServiceCore.log.error("Error while disconnectiong from datasource " + datasource, ex);
        }
        
        core.listener.onInfo(datasource.getCreationTime(), errCode, message);
    }
    
}
