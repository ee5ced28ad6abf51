/*
 * Reader for the active datasource; it counts successful sends and tracks whether data arriving on
 * it is echoed back to local readers.
 */
package com.milerio.getblue.android.service;

import com.milerio.commons.logger.Logger;
import com.milerio.getblue.ConnectionListener;
import com.milerio.getblue.ForwardingDatasource;
import com.milerio.getblue.GetBlueReader;
import com.milerio.getblue.ReaderConfig;

final class OutputDatasource extends GetBlueReader {    
    /**
     * Incremented only when a send succeeds; DatasourceCallbacks numbers a failed packet as this
     * plus one.
     */
    int sentCount;
    final GetBlueServiceCore core;
    boolean autoForward;
    
    public OutputDatasource(GetBlueServiceCore core, Logger l, ForwardingDatasource conn, DatasourceConfiguration cfg, ConnectionListener listener) {
        super(l, conn, cfg, listener);
        this.core = core;
        this.autoForward = cfg.isBidirectional();
    }

    @Override
    public final void setConfiguration(ReaderConfig config) {
        super.setConfiguration(config);
        // Reconfiguring refreshes the flag, so bidirectional mode can be switched on a running
        // output.
        this.autoForward = ((DatasourceConfiguration) config).isBidirectional();
    }

    @Override
    public final boolean sendData(byte[] input, int offs, int count) {
        boolean ok = super.sendData(input, offs, count);
        sentCount += (ok ? 1 : 0);
        return ok;
    }
    
}
