package com.milerio.getblue.android.service;

import android.os.Message;

/**
 * Payload of the handler's messages. msg.what decides how payload is cast, so the two must always
 * match.
 */
final class ServiceMessage {

    /** the handler that created this message */
    final GetBlueServiceHandler handler;
    /** datasource ID from {@link Datasource#getCreationTime()} */
    private long datasourceId;
    /** the message body (ie. the received data) */
    private Object payload;

    /** Create a message without payload */
    public ServiceMessage(GetBlueServiceHandler handler, long datasourceId) {
        this.handler = handler;
        this.datasourceId = datasourceId;
        this.payload = null;
    }
    
    /** Create a new message for a datasource with the given payload */
    public ServiceMessage(GetBlueServiceHandler handler, long datasourceId, Object payload) {
        this.handler = handler;
        this.datasourceId = datasourceId;
        this.payload = payload;
    }

    /**
     * Maps the message to the matching callback of the target.
     * 
     * <b>Note</b> this method uses an unchecked cast of {@link #payload} field,
     * so the payload must match the kind of message.
     * 
     * @return true if processed, false otherwise
     */
    public boolean dispatch(Message msg, DataReaderCallback target) {
        boolean processed = true;
        
        switch (msg.what) {
            case 1:
                target.onStateChanged(datasourceId, msg.arg1);
                break;
                
            case 2:
                target.onStatus(datasourceId, msg.arg1, (String) payload);
                break;

            case 3:
                // payload is "clientId|cause"
                String body = (String) payload;
                // For example, "dev1|timeout" gives clientId "dev1" and cause "timeout", and
                // "dev1|" or "dev1" gives cause "".
                int pos = body.indexOf('|');
                String clientId = pos < 0 ? body : body.substring(0, pos);
                String cause = pos < 0 || pos == body.length() - 1 ? "" : body.substring(pos + 1);
                
                target.onDataSourceEvent(datasourceId, clientId, msg.arg1 == 1, cause);
                break;

            case 4:
                target.onInfo(datasourceId, msg.arg1, (String) payload);
                break;
                
            case 6:
                byte[] buffer = (byte[]) payload;
                target.onDataReceived(datasourceId, buffer, msg.arg1, msg.arg2);
                break;
    
            case 7:
                target.onWarning(datasourceId, msg.arg1, (String) payload);
                break;
                
            case 9:
                target.onDetail(datasourceId, msg.arg1, msg.arg2, 0, null);
                break;
                
            case 10:
                // Message 10 has no room for count, so sequence is passed for both. This matches
                // failure reports, where sequence equals packetCount.
                target.onDetail(datasourceId, msg.arg1, msg.arg1, msg.arg2, (String) payload);
                break;

            case 11:
                target.onBluetoothRestarted();
                break;

            case 12:
                target.onLicenseMessage((String) payload);
                break;

            case 13:
                // The payload is the license expiry as a Long. No body text travels with it.
                target.onMessage(((Long) payload).longValue(), null);
                break;
                
            default:
                // Unknown codes return false, including 20, which the handler processes itself.
                processed = false;
                break;
        }
        
        return processed;
    }

}
