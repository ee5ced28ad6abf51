/*
 * Sends stored barcodes through a history controller and records the result. run walks the
 * database rows, skips those outside the id filter or already sent (unless includeSent is set),
 * hands the rest to the controller and counts them, then disposes the controller. As the
 * controller's listener, the object records the service state and marks each returned barcode as
 * sent. The loop reads serviceState and statusMessage, which these callbacks write, and stops once
 * the state is not READY or a message is set. setFilter must be called before run to affect it.
 */
package com.milerio.android.bluescanner.activity.send;

import android.content.Context;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.DefaultStrings;
import com.milerio.android.bluescanner.activity.BarcodeHistoryController;
import com.milerio.android.bluescanner.activity.ScanCallback;
import com.milerio.android.bluescanner.activity.ServiceState;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.zxing.client.android.barcode.BarcodeDatabase;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

final public class BarcodeSender
    implements
    ScanCallback,
    Runnable
{

    private Context context;
    private BarcodeHistoryController historyController;
    private BarcodeDatabase database;

    /**
     * Null means every row qualifies; otherwise only the row whose id matches is queued.
     */
    private Long filterId;
    /**
     * When false, rows that already have a sent time are skipped.
     */
    private boolean includeSent;

    /**
     * Stays -1 until run starts, then counts the barcodes handed to the controller, not the ones
     * confirmed.
     */
    private int sentCount;
    private String statusMessage;
    /**
     * Null until the first state callback, which run treats the same as not ready.
     */
    private ServiceState serviceState;

    public BarcodeSender(Context context, BarcodeHistoryController historyController, BarcodeDatabase database)
    {
        super();
        this.context = context;
        this.historyController = historyController;
        this.historyController.setListener(this);
        this.database = database;

        this.filterId = null;
        this.statusMessage = null;
        this.sentCount = -1;
        this.includeSent = false;
        this.serviceState = null;
    }

    public void setFilter(Long id, boolean includeSent)
    {
        this.includeSent = includeSent;
        this.filterId = id;
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.android.bluescanner.activity.ScanCallback#onStateChanged(com.milerio.android.bluescanner.activity.
     * ServiceState, java.lang.String)
     */
    @Override
    public void onStateChanged(ServiceState state, String message)
    {
        serviceState = state;
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.android.bluescanner.activity.ScanCallback#onBarcodeRead(com.milerio.zxing.client.android.barcode.
     * BarcodeItem, java.lang.String)
     */
    @Override
    public void onBarcodeRead(BarcodeItem barcode, String message)
    {
        if (barcode == null)
        {
            // Setting statusMessage here ends the loop in run at its next condition check, so the
            // remaining rows are not queued.
            statusMessage = context.getString(DefaultStrings.response_failed);
            TApplication.logError("Response failed: " + message, null);
        }
        else
        {
            try
            {
                // Stamps the current time so later runs without includeSent skip this barcode; a
                // failure here is only logged and leaves statusMessage unchanged.
                database.markSent(barcode.getBarcodeId(), System.currentTimeMillis());
            }
            catch (Exception e)
            {
                TApplication.logError("Error while updating the bar code " + barcode.getBarcodeId(), e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.android.bluescanner.activity.ScanCallback#onError(java.lang.String)
     */
    @Override
    public void onError(String message)
    {
        // nothing to do here
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        historyController.setListener(this);
        statusMessage = null;
        sentCount = 0;

        RowEnumeration rows = null;
        BarcodeItem barcode = null;
        try
        {
            rows = database.listAll(true);
            while (rows.hasMoreElements() && statusMessage == null)
            {
                // Checked before nextElement, so no row is consumed; the continue re-tests the
                // loop condition, which now fails because statusMessage is set.
                if (!ServiceState.READY.equals(serviceState))
                {
                    statusMessage = context.getString(DefaultStrings.service_not_ready);
                    continue;
                }

                barcode = (BarcodeItem) rows.nextElement();

                // Example: with filterId 7, a row with id 3 is skipped and reading goes on.
                if ((filterId != null) && barcode.getBarcodeId() != filterId)
                {
                    continue;
                }

                if (barcode.getSentTime() == null || includeSent)
                {
                    historyController.addBarcode(barcode);
                    sentCount++;
                }
            }
        }
        catch (Exception e)
        {
            TApplication.logError("Error while sending the bar code " + barcode, e);
            statusMessage = context.getString(DefaultStrings.error_sending);
        }
        finally
        {
            if (rows != null)
            {
                rows.close();
            }
        }

        historyController.dispose();
        historyController = null;

        if (statusMessage == null)
        {
            // Only a run with no earlier message gets the count message, e.g. barcodes_sent
            // formatted with 5 after five rows were queued.
            statusMessage = context.getString(DefaultStrings.barcodes_sent, sentCount);
        }
    }

    /**
     * @return the sentCount
     */
    public int getSentCount()
    {
        return sentCount;
    }

    /**
     * @return the statusMessage
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

}
