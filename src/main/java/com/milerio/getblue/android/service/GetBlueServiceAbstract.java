/*
 * Android Service base. In onCreate it makes the listener list, builds and validates a
 * CertificateLicense from the application's public key and subject name, and only then builds the
 * GetBlueServiceCore with both. Every other public method forwards to that core, so calls are
 * valid only between onCreate and onDestroy, which disposes the core. addListener and
 * removeListener edit the callbacks list of the LocalCallbackDispatcher field directly.
 */
package com.milerio.getblue.android.service;

import android.app.Service;

import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.ConnectionState;
import com.milerio.license.License;
import com.milerio.license.certificate.CertificateLicense;

/**
 * Base of the Android data-reader service: it builds a {@link GetBlueServiceCore} on create, passes
 * every call to it, and relays the core's events to the registered listeners.
 */
public abstract class GetBlueServiceAbstract extends Service implements GetBlueService {

    /**
     * Static and package-visible, so all instances and the other classes of this package share the
     * GetBlueService category.
     */
    static final Logger log = LoggerFactory.getLogger("GetBlueService");

    GetBlueServiceCore dispatcher;

    /** Relays each core event to the listeners in its list; its own delegate is unused. */
    private LocalCallbackDispatcher listeners;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the core, because the core is given this dispatcher to relay its events
        // through.
        listeners = new LocalCallbackDispatcher(null);
        // No certificate comes with the service: the core runs unlicensed until one is applied.
        GetBlueDeviceApplication app = (GetBlueDeviceApplication) getApplication();
        License license;
        try {
            // The cast above requires the application to be a GetBlueDeviceApplication, which
            // supplies the key and subject name.
            license = new CertificateLicense(app.getPublicKey(), app.getSubjectName());
        } catch (Exception e) {
            // A failure while building the licence makes onCreate fail, so the service does not
            // start.
            throw new IllegalStateException(e);
        }
        // Validation runs before the core exists; the LicenseCallback holds this service.
        license.validate(new LicenseCallback(this));
        dispatcher = new GetBlueServiceCore(this, listeners, license, null);
    }

    @Override
    public void onDestroy() {
        dispatcher.dispose();
        super.onDestroy();
    }

    @Override
    public final void addListener(DataReaderCallback listener) {
        // The remote dispatcher adds itself once per client: keep one entry.
        if (!listeners.callbacks.contains(listener)) {
            listeners.callbacks.add(listener);
        }
    }

    @Override
    public final void removeListener(DataReaderCallback listener) {
        // addListener keeps one entry per listener, so a single remove takes it out.
        listeners.callbacks.remove(listener);
    }

    @Override
    public final long createDatasource(Datasource datasource, DatasourceConfiguration cfg) {
        return dispatcher.createDatasource(datasource, cfg);
    }

    @Override
    public final boolean openDatasource(long datasourceId) {
        return dispatcher.openDatasource(datasourceId);
    }

    @Override
    public final boolean sendData(long datasourceId, byte[] src, int srcOffs, int srcLength) {
        return dispatcher.sendData(datasourceId, src, srcOffs, srcLength);
    }

    @Override
    public final boolean closeDatasource(long datasourceId, boolean deleteResource) {
        return dispatcher.closeDatasource(datasourceId, deleteResource);
    }

    @Override
    public final boolean configureDatasource(long datasourceId, DatasourceConfiguration cfg) {
        return dispatcher.configureDatasource(datasourceId, cfg);
    }

    @Override
    public final boolean applyLicenseKey(String key) {
        // The core's outcome is not passed back: the caller always gets true.
        dispatcher.applyLicenseKey(key);
        return true;
    }

    @Override
    public final void setBluetoothName(String name) {
        // Only logged; nothing is passed to the core.
        log.info("Bluetooth name: " + name);
    }

    @Override
    public final String[] getClientIds(long datasourceId) {
        return dispatcher.getClientIds(datasourceId);
    }

    @Override
    public final ConnectionState getDatasourceStatus(long datasourceId) {
        return dispatcher.getDatasourceStatus(datasourceId);
    }

    /** The state of a datasource as a number, see {@link GetBlueServiceCore#getDatasourceStatusCode(long)}. */
    public final long getConnectionCode(long datasourceId) {
        return dispatcher.getDatasourceStatusCode(datasourceId);
    }

    @Override
    public final Datasource[] getDatasources() {
        return dispatcher.getDatasources();
    }
}
