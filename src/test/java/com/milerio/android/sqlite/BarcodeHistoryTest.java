package com.milerio.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.milerio.android.bluescanner.BarcodeDatabase;
import com.milerio.android.bluescanner.CachingHistory;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.settings.BlueScannerSettings;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bar-code history on the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeHistoryTest extends FreshApp {

    private static List<String> texts(RowEnumeration rows) {
        List<String> result = new ArrayList<String>();
        while (rows.hasMoreElements()) {
            result.add(((BarcodeItem) rows.nextElement()).getText(true));
        }
        rows.close();
        return result;
    }

    private static CachingHistory history(String size) {
        Context app = RuntimeEnvironment.getApplication();
        new ConvertingPreferences(app).putValue(BlueScannerSettings.historySize, size);
        CachingHistory history = new BarcodeDatabase(app, new DeviceSettings(app)).getHistory();
        history.clearAll();
        return history;
    }

    @Test
    public void insertListMarkSentAndDelete() throws Exception {
        CachingHistory history = history("100");
        BarcodeItem a = history.insert("<", "A", ">", 1000L, null, null);
        BarcodeItem b = history.insert(null, "B", null, 2000L, null, null);
        history.insert(null, "C", null, 3000L, null, null);

        // the screen lists the newest first, the sender the oldest first
        assertEquals("[C, B, A]", texts(history.listAll(false)).toString());
        assertEquals("[A, B, C]", texts(history.listAll(true)).toString());

        history.markSent(a.getBarcodeId(), 5000L);
        RowEnumeration rows = history.listAll(true);
        BarcodeItem first = (BarcodeItem) rows.nextElement();
        assertEquals(Long.valueOf(5000L), first.getSentTime());
        assertNull(((BarcodeItem) rows.nextElement()).getSentTime());
        rows.close();

        history.deleteById(b.getBarcodeId());
        assertEquals("[C, A]", texts(history.listAll(false)).toString());
        history.clearAll();
        assertFalse(history.listAll(false).hasMoreElements());
    }

    @Test
    public void sizeLimitDropsOldSentRowsOnly() throws Exception {
        CachingHistory history = history("2");
        BarcodeItem a = history.insert(null, "A", null, 1000L, null, null);
        history.markSent(a.getBarcodeId(), 1500L);
        BarcodeItem b = history.insert(null, "B", null, 2000L, null, null);
        history.insert(null, "C", null, 3000L, null, null);
        // A was sent and is beyond the limit; B is older than the limit but unsent
        assertEquals("[C, B]", texts(history.listAll(false)).toString());

        history.markSent(b.getBarcodeId(), 2500L);
        history.insert(null, "D", null, 4000L, null, null);
        assertEquals("[D, C]", texts(history.listAll(false)).toString());
    }
}
