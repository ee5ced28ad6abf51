package com.milerio.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.milerio.commons.b.Cursor2;
import com.milerio.commons.b.Database;
import com.milerio.commons.b.RecordSet;
import com.milerio.commons.c.ConversionException;
import com.milerio.commons.c.ValueConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteConnectionTest {

    private Database db;

    @Before
    public void open() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE T(_id INTEGER PRIMARY KEY AUTOINCREMENT, S TEXT, L INTEGER, D NUMERIC)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        };
        db = helper.getDatabase();
    }

    @Test
    public void insertBindsConvertedValuesAndCursorReadsThemBack() throws Exception {
        RecordSet insert = db.compileStatement("INSERT INTO T VALUES(NULL,?,?,?)", 3);
        insert.bindString(1, 12);
        insert.bindLong(2, "34");
        insert.bindDouble(3, "1.5");
        assertEquals(1, insert.executeInsert());
        insert.bindLong(2, null);
        assertEquals(2, insert.executeInsert());

        Cursor2 cursor = db.openCursor("SELECT * FROM T ORDER BY _id");
        assertTrue(cursor.next());
        assertEquals(Long.valueOf(1), cursor.getLong(1));
        assertEquals("12", cursor.getString(2));
        assertEquals(34L, cursor.getNumber(3));
        assertEquals(1.5, cursor.getDecimal(4).doubleValue(), 0);
        assertTrue(cursor.next());
        assertEquals(null, cursor.getNumber(3));
        assertFalse(cursor.next());
        cursor.close();

        // a DELETE with WHERE reports its count, an UPDATE binds through execSQL
        RecordSet update = db.compileStatement("UPDATE T SET L=? WHERE _id=?", 2);
        update.bindLong(1, 7L);
        update.bindLong(2, 1L);
        update.executeUpdate();
        assertEquals(1, db.executeUpdate("DELETE FROM T WHERE L=7"));
        assertEquals(0, db.executeUpdate("DELETE FROM T WHERE L=7"));
    }

    @Test
    public void badValuesFailWithConversionException() throws Exception {
        try {
            db.compileStatement("UPDATE T SET L=?", 1).bindLong(1, "abc");
            fail();
        } catch (ConversionException e) {
            assertEquals("No long value abc [java.lang.String]", e.getMessage());
        }
        assertEquals(3, ValueConverter.toBytes("AQID").length);
        try {
            ValueConverter.toBytes("no base 64!");
            fail();
        } catch (ConversionException e) {
            assertTrue(e.getMessage().startsWith("Invalid base 64 value"));
        }
        try {
            ValueConverter.toDate("31.12.");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConversionException);
        }
    }
}
