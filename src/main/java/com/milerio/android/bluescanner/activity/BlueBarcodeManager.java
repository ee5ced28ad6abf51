/*
 * Connects an activity to the device manager returned by GetBlueDeviceManager.attach and turns
 * device events into calls on a ScanCallback listener. setListener must be called before
 * addBarcode, and before any event that reaches completePending or onDataReceived, because those
 * paths call the listener without a null check. addBarcode stores the barcode as pending, sends
 * its text, and may poll until a callback clears the pending barcode through completePending.
 * notifyState picks a string resource from the data source type and the new state, stores the
 * state and forwards both to the listener. dispose unregisters and releases the manager.
 */
package com.milerio.android.bluescanner.activity;

import android.app.Activity;
import android.util.Log;

import com.milerio.android.bluescanner.DefaultStrings;
import com.milerio.android.bluescanner.GetBlueDeviceManager;
import com.milerio.android.getblue.device.DeviceCallback;
import com.milerio.android.getblue.device.DeviceState;
import com.milerio.android.f.NetworkAddress;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.getblue.android.connection.BluetoothConnection;
import com.milerio.getblue.android.connection.TcpConnection;
import com.milerio.getblue.android.connection.TcpEndpointConnection;
import com.milerio.getblue.android.connection.TcpExtendedConnection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

/**
 * Bridge between the activity and {@link GetBlueDeviceManager}.
 */
public final class BlueBarcodeManager implements BarcodeHistoryController, DeviceCallback {

   private static final Logger LOGGER = LoggerFactory.getLogger("Acme BlueBarcodeManager");

   private Activity activity;
   private GetBlueDeviceManager service;
   private ScanCallback listener;
   /**
    * Last state passed to notifyState, which may have been forced to UNAVAILABLE.
    */
   private ServiceState state;
   /**
    * When true, addBarcode blocks its caller for up to about two seconds (10 polls of 200 ms)
    * waiting for a completion callback.
    */
   private boolean waitForReply;
   /**
    * Volatile so that a clearing done on another thread by completePending is seen by the polling
    * loop in addBarcode.
    */
   private volatile BarcodeItem pendingMessage;

   /**
    * Registers for callbacks at once, so events can arrive before a listener is set; the state
    * starts as UNAVAILABLE.
    */
   public BlueBarcodeManager(final Activity act, final boolean waitForServiceReply) {

      activity = act;
      service = GetBlueDeviceManager.attach(act);
      service.registerCallback(this);
      listener = null;
      pendingMessage = null;
      state = ServiceState.UNAVAILABLE;
      waitForReply = waitForServiceReply;
   }

   @Override
   public final void setListener(final ScanCallback replyLstnr) {

      // Drops any barcode left over from an earlier listener so it is never reported to the new
      // one.
      pendingMessage = null;
      listener = replyLstnr;

      // Check current state ...
      final DeviceState currentState = service.getState();
      LOGGER.debug("initialize " + currentState);

      if (currentState == null) {
         // Connection not started yet, use configured
         notifyState(ServiceState.UNAVAILABLE, service.getConfiguredDataSource(), null);

      } else if (currentState == DeviceState.CONNECTED) {
         final Datasource configuredDataSource = service.getConfiguredDataSource();
         // True only when a configured source exists and is enabled; a null source counts as
         // having no clients.
         final boolean hasClients = (configuredDataSource != null) && configuredDataSource.isEnabled();
         
         final String detail;
         // An enabled source takes its detail from the live connection; otherwise the detail is
         // the configured address from getServiceDetail.
         if (hasClients) {
            detail = service.getConnectionDetail();
            
         } else {
            detail = getServiceDetail(configuredDataSource);
         }

         // Enabled source with a null connection detail gives AVAILABLE, with a detail gives
         // READY; a disabled or absent source is always READY. This local shadows the field, which
         // notifyState updates.
         final ServiceState state = (hasClients ? ((detail == null) ? ServiceState.AVAILABLE : ServiceState.READY)
               : ServiceState.READY);
         
         notifyState(state, service.getConfiguredDataSource(), detail);

      } else {
         // Any other non-null state suspends the service and sends the listener no state.
         service.setSuspended(true);
      }
   }

   @Override
   public final void addBarcode(final BarcodeItem msg) {

      // Set before sending so that a completion callback arriving during or right after sendData
      // finds it.
      pendingMessage = msg;

      // getBytes() with no argument encodes with the platform default charset.
      final boolean sendQueued = service.sendData(msg.getText(false).getBytes());

      // check back status ...
      if (!sendQueued) {
         // sending the message failed
         pendingMessage = null;
         // When sending fails, the listener gets a null barcode at once and there is no waiting.
         listener.onBarcodeRead(null, "Send data failed");
         
      } else if (this.waitForReply) {
         // wait for reply message ...
         try {
            // Stops early once a callback clears pendingMessage; afterwards completePending with
            // code 200 reports a null barcode only if nothing else completed it first.
            for (int i = 0; (pendingMessage != null) && (i < 10); i++) {
               Thread.sleep(200L);
            }

            // fallback if nothing relevant has been delivered
            completePending(200, "Wait service timeout");

         } catch (Throwable ignore) {
            // Any throwable, including an interrupt during sleep, completes the barcode as failed
            // with code 200.
            completePending(200, "Wait failed");
         }
      }
   }

   @Override
   public final void dispose() {

      LOGGER.info("Disposed by activity");

      // The null check makes a second dispose call do nothing.
      if (service != null) {
         service.unregisterCallback(this);
         service.closeServiceConnection2();
         service = null;
      }
   }

   /**
    * Synchronized so that, when the timeout path and a callback race, only one of them reports the
    * barcode; returns false when nothing is pending.
    */
   private synchronized boolean completePending(final int errorCode, final String detail) {

      if (pendingMessage == null) {
         return false;
      }

      // Only code 0 counts as success and passes the barcode; any other code passes null with the
      // detail text.
      final BarcodeItem barcode = (errorCode == 0 ? pendingMessage : null);

      pendingMessage = null;
      listener.onBarcodeRead(barcode, detail);
      return true;
   }

   @Override
   public final void onStatus(final long client, final int code, final String msg) {

      // Connection established ...
      LOGGER.debug("onConnect: id=%d ec=%d detail='%s'", client, code, msg);

      final Datasource dataSource = service.getConfiguredDataSource();
      // Reports READY only for a configured source that is disabled and only on code 0; the detail
      // is that source's address.
      if ((dataSource != null) && !dataSource.isEnabled() && (code == 0)) {
         notifyState(ServiceState.READY, dataSource, getServiceDetail(dataSource));
      }
   }

   @Override
   public final void onStateChanged(final long client, final int code) {

      // GETBlue service starts to connect
      LOGGER.debug("onConnecting: id=%d ec=%d", client, code);
   }

   @Override
   public final void onInfo(final long client, final int code, final String msg) {

      // GETBlue service closed the connection
      LOGGER.debug("onDisconnected: id=%d ec=%d", client, code);
      // The state is reported first, then a pending barcode is completed with this event's code,
      // so code 0 here still reports it as delivered.
      notifyState(ServiceState.UNAVAILABLE, service.getConfiguredDataSource(), null);

      // Complete a pending message
      completePending(code, msg);
   }

   @Override
   public final void onMessage(final long client, final String msg) {

      // License message
      LOGGER.debug("onLicenseValidated");
   }

   @Override
   public final void onLicenseMessage(final String msg) {

      // GETBlue service started
      LOGGER.debug("onServiceStarted");
   }

   @Override
   public final void onBluetoothRestarted() {

      // GETBlue service stops
      LOGGER.debug("onServiceStopping");
   }

   @Override
   public final void onDetail(final long client, final int txBytes, final int rxBytes, final int errors, final String msg) {

      // GETBlue has forwarded a message
      LOGGER.debug("onDataForwarded");
   }

   @Override
   public final void onDataReceived(final long client, final byte[] bytes, final int offset, final int length) {

      // GETBlue has received data
      LOGGER.debug("onDataReceived");

      // The received bytes are decoded with the default charset and passed to the listener as an
      // error text.
      listener.onError(new String(bytes, offset, length));
   }

   @Override
   public final void onWarning(final long client, final int code, final String msg) {

      // GETBlue has sent data
      LOGGER.debug("onDataSent");

      // check back status ...
      completePending(code, msg);
   }

   @Override
   public final void onDataSourceEvent(final long client, final String addr, final boolean connected,
                                       final String err) {

      LOGGER.debug("onClientConnection: id=%d client='%s' connected=%s, error='%s'", client, addr, connected, err);

      // The peer address is shown as the detail: READY while connected, AVAILABLE after a
      // disconnect.
      final ServiceState state = (connected ? ServiceState.READY : ServiceState.AVAILABLE);
      notifyState(state, service.getConfiguredDataSource(), addr);
   }

   @Override
   public final void onStateChanged(final Datasource dataSource, final DeviceState state, final String detail) {

      LOGGER.debug("onStateChanged: state=%s detail='%s'", state.name(), detail);
      
      switch (state) {
         case UNCONFIGURED:
            // UNCONFIGURED reloads the device and sends the listener no state.
            service.reloadDevice();
            break;
            
         case NO_AVAILABLE:
            notifyState(ServiceState.UNAVAILABLE, dataSource, null);
            break;
            
         default:
            // Every state other than UNCONFIGURED and NO_AVAILABLE maps to AVAILABLE.
            notifyState(ServiceState.AVAILABLE, dataSource, null);
            break;
      }
   }

   /**
    * Utility method to format a message for the given state
    * and forward it to the listener.
    * 
    * @param newState
    *           is the new state description
    * @param dataSource
    *           is the data source the state belongs to
    * @param detail
    *           is the optional connection detail
    */
   private void notifyState(ServiceState newState, final Datasource dataSource, String detail) {

      Log.d("bluebarcodemanager", "notifyState: " + detail + "|" + newState);

      // Determine interface type
      final boolean isTcpEndPoint, isTcpClient, isBluetooth;
      
      if (dataSource instanceof TcpEndpointConnection) {
         isTcpEndPoint = true;
         isTcpClient = false;
         isBluetooth = false;

         // Extract the part between '/' and ','
         if (detail != null) {
            final int posSlash = detail.indexOf('/');
            final int posComma = detail.indexOf(',', posSlash);

            if ((posComma > posSlash) && (posSlash > 0)) {
               detail = detail.substring(posSlash + 1, posComma);
            }
         }

         // Without a local IPv4 address the state is forced to UNAVAILABLE, whatever state was
         // requested.
         if (NetworkAddress.getLocalIpv4Address() == null) {
            // Indicate UNAVAILABLE if no local address is available
            newState = ServiceState.UNAVAILABLE;
         }

      } else if (dataSource instanceof TcpExtendedConnection) {
            // An extended TCP connection is shown with the TCP client strings.
            isBluetooth = isTcpEndPoint = false;
            isTcpClient = true;

            if (NetworkAddress.getLocalIpv4Address() == null) {
               // Indicate UNAVAILABLE if no local address is available
               newState = ServiceState.UNAVAILABLE;
            }

      } else if (dataSource instanceof BluetoothConnection) {
         isTcpEndPoint = isTcpClient = false;
         isBluetooth = true;

      } else {
         // Any other type, and a null source, fails every instanceof test and is handled as
         // unknown.
         isBluetooth = isTcpEndPoint = isTcpClient = false;
      }

      // Format string
      final String msg;
      if (isBluetooth || isTcpClient || isTcpEndPoint) {
         switch (newState) {
            case READY:
            {
               final int res = isBluetooth ? DefaultStrings.BLUETOOTH_READY
                     : (isTcpClient ? DefaultStrings.TCP_CLIENT_READY : DefaultStrings.TCP_ENDPOINT_READY);
               // The detail is passed as a format argument even when it is null.
               msg = activity.getString(res, detail);
            }
            break;

            case AVAILABLE:
            {
               // For example, Bluetooth AVAILABLE with detail "dev1" uses
               // BLUETOOTH_AVAILABLE_WITH_DETAIL, and with a null detail uses BLUETOOTH_AVAILABLE.
               final int res = detail != null
                     ? (isBluetooth ? DefaultStrings.BLUETOOTH_AVAILABLE_WITH_DETAIL
                           : (isTcpClient ? DefaultStrings.TCP_CLIENT_AVAILABLE_WITH_DETAIL
                                 : DefaultStrings.TCP_ENDPOINT_AVAILABLE_WITH_DETAIL))
                     : (isBluetooth ? DefaultStrings.BLUETOOTH_AVAILABLE
                           : (isTcpClient ? DefaultStrings.TCP_CLIENT_AVAILABLE
                                 : DefaultStrings.TCP_ENDPOINT_AVAILABLE));
               msg = activity.getString(res, detail);
            }
            break;

            case UNAVAILABLE:
            {
               final int res = isBluetooth ? DefaultStrings.BLUETOOTH_UNAVAILABLE
                     : (isTcpClient ? DefaultStrings.TCP_CLIENT_UNAVAILABLE : DefaultStrings.TCP_ENDPOINT_UNAVAILABLE);
               msg = activity.getString(res);
            }
            break;

            default:
               // States without their own string are shown by their enum name.
               msg = newState.name();
               break;
         }

      } else {
         // Unknown data source ...
         msg = null;
         // An unknown source always ends as UNAVAILABLE with a null message.
         newState = ServiceState.UNAVAILABLE;
      }

      // Store and dispatch the final state together with the formatted message
      state = newState;
      // The state is stored even when no listener is set.
      if (listener != null) {
         listener.onStateChanged(state, msg);
      }
   }

   /**
    * Returns the address for the three TCP connection types and null for Bluetooth, for other
    * types and for a null source.
    */
   private static String getServiceDetail(final Datasource currentDataSource) {

      if (currentDataSource instanceof TcpEndpointConnection) {
         return ((TcpEndpointConnection) currentDataSource).getAddress();

      } else if (currentDataSource instanceof TcpExtendedConnection) {
         return ((TcpExtendedConnection) currentDataSource).getAddress();

      } else if (currentDataSource instanceof TcpConnection) {
         return ((TcpConnection) currentDataSource).getAddress();
      }

      return null;
   }
}
