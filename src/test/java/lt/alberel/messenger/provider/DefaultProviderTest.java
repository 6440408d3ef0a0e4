/*
 * Exercises the content provider through the application's ContentResolver under Robolectric, with
 * each test starting from empty friend, conversation and message tables. Rows are added with only
 * AccountName and Login set, and the tests assert row counts. An item URI returned by insert
 * limits query, update and delete to its own row, even when a selection is added. The three
 * collection URIs address separate tables. An insert on an item URI, or a query with a non-numeric
 * id, is refused with IllegalArgumentException.
 */
package lt.alberel.messenger.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DefaultProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Runs before each test and deletes every row of all three tables, so the counts asserted
     * below start from zero whatever rows were left before.
     */
    @Before
    public void emptyTables() {
        for (Uri uri : new Uri[]{DefaultProvider.FRIENDS_URI, DefaultProvider.CONVERSATIONS_URI, DefaultProvider.MESSAGES_URI}) {
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Returns the item URI of the new row, which the tests then use as a target narrowed to that
     * row.
     */
    private Uri insert(Uri collection, String account, String login) {
        ContentValues values = new ContentValues();
        values.put("AccountName", account);
        values.put("Login", login);
        return resolver.insert(collection, values);
    }

    private int count(Uri uri, String selection, String... args) {
        // With no arguments, null is passed instead of an empty array, so count(uri, null) is a
        // plain query with no selection arguments.
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void itemUriNarrowsQueryUpdateAndDeleteToItsRow() {
        Uri tomas = insert(DefaultProvider.FRIENDS_URI, "anna", "tomas");
        Uri greta = insert(DefaultProvider.FRIENDS_URI, "anna", "greta");
        // This row belongs to account tomas, so further down two rows match AccountName anna and
        // one matches tomas.
        insert(DefaultProvider.FRIENDS_URI, "tomas", "anna");
        assertEquals(3, count(DefaultProvider.FRIENDS_URI, null));
        try (Cursor c = resolver.query(tomas, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("tomas", c.getString(c.getColumnIndex("Login")));
        }
        // The selection is combined with the row of the item URI: tomas's row is not greta, so
        // nothing matches.
        assertEquals(0, count(tomas, "Login = ?", "greta"));

        ContentValues notSynced = new ContentValues();
        notSynced.put("Synced", 0);
        // Worked counts: 0 here for the same reason, 1 for the item URI alone, and 2 for anna's
        // rows tomas and greta.
        assertEquals(0, resolver.update(tomas, notSynced, "Login = ?", new String[]{"greta"}));
        assertEquals(1, resolver.update(tomas, notSynced, null, null));
        assertEquals(2, resolver.update(DefaultProvider.FRIENDS_URI, notSynced, "AccountName = ?", new String[]{"anna"}));

        // Delete follows the same pattern: 0 rows, then greta's row, then the row of account
        // tomas, which leaves only anna's row for tomas.
        assertEquals(0, resolver.delete(greta, "Login = ?", new String[]{"tomas"}));
        assertEquals(1, resolver.delete(greta, null, null));
        assertEquals(1, resolver.delete(DefaultProvider.FRIENDS_URI, "AccountName = ?", new String[]{"tomas"}));
        assertEquals(1, count(DefaultProvider.FRIENDS_URI, null));
    }

    @Test
    public void eachTableHasItsOwnUrisAndOthersAreRejected() {
        insert(DefaultProvider.CONVERSATIONS_URI, "anna", "tomas");
        Uri message = insert(DefaultProvider.MESSAGES_URI, "anna", "tomas");
        insert(DefaultProvider.MESSAGES_URI, "anna", "greta");
        // Inserting into conversations and messages adds nothing to friends.
        assertEquals(0, count(DefaultProvider.FRIENDS_URI, null));
        assertEquals(2, resolver.delete(DefaultProvider.MESSAGES_URI, null, null));
        assertEquals(1, count(DefaultProvider.CONVERSATIONS_URI, "AccountName = ?", "anna"));

        // An item URI takes no insert, and a path segment that is not a number is rejected on
        // query too.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(message, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> count(Uri.withAppendedPath(DefaultProvider.FRIENDS_URI, "abc"), null));
    }
}
