/*
 * Robolectric tests of DbHelper's version handling. oldDatabase writes Alberel.db directly with
 * three two-column tables of one row each and a chosen version, and a new DbHelper then opens the
 * file. From version 1 the tables come back empty and carry the new columns. From version 2 the
 * rows survive, Conversations and Messages gain a TotalUnread column, and Friends does not. A
 * version-4 file opens as version 3 with Messages unchanged.
 */
package lt.alberel.messenger.provider;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Leaves Alberel.db at the given version with tables of two columns and one row each. */
    private void oldDatabase(int version) {
        // Removes the file left by an earlier run, so every case starts from exactly this schema.
        app.deleteDatabase("Alberel.db");
        File file = app.getDatabasePath("Alberel.db");
        // Opening by path needs the databases folder, which may not exist yet in a fresh app.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        ContentValues row = new ContentValues();
        row.put("Login", "anna");
        for (String table : new String[]{"Friends", "Conversations", "Messages"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, Login TEXT)");
            db.insert(table, null, row);
        }
        // The version stored in the file decides whether DbHelper upgrades or downgrades when it
        // opens it.
        db.setVersion(version);
        db.close();
    }

    private static Cursor all(SQLiteDatabase db, String table) {
        return db.query(table, null, null, null, null, null, null);
    }

    @Test
    public void upgradeRebuildsVersionOneAndAddsTotalUnreadToVersionTwo() {
        oldDatabase(1);
        DbHelper helper = new DbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Zero rows together with the new columns show that the version 1 tables were dropped and
        // recreated rather than altered.
        try (Cursor c = all(db, "Conversations")) {
            assertEquals(0, c.getCount());
            assertTrue(c.getColumnIndex("TotalUnread") >= 0);
        }
        try (Cursor c = all(db, "Friends")) {
            assertEquals(0, c.getCount());
            assertTrue(c.getColumnIndex("Synced") >= 0);
        }
        helper.close();

        oldDatabase(2);
        helper = new DbHelper(app);
        db = helper.getWritableDatabase();
        for (String table : new String[]{"Conversations", "Messages"}) {
            try (Cursor c = all(db, table)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("anna", c.getString(c.getColumnIndex("Login")));
                assertTrue(c.getColumnIndex("TotalUnread") >= 0);
                // The old row gets no value in the added column, so TotalUnread is null.
                assertTrue(c.isNull(c.getColumnIndex("TotalUnread")));
            }
        }
        try (Cursor c = all(db, "Friends")) {
            // -1 means there is no such column, so Friends is left without TotalUnread.
            assertEquals(-1, c.getColumnIndex("TotalUnread"));
        }
        helper.close();
    }

    @Test
    public void downgradeKeepsTheDatabaseAsItIs() {
        oldDatabase(4);
        DbHelper helper = new DbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The version reads 3 although the file was written as 4, while the Messages table keeps
        // its row and gains no column.
        assertEquals(3, db.getVersion());
        try (Cursor c = all(db, "Messages")) {
            assertEquals(1, c.getCount());
            assertEquals(-1, c.getColumnIndex("TotalUnread"));
        }
        helper.close();
    }
}
