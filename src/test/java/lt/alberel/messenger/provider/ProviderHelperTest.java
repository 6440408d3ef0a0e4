/*
 * Checks how ProviderHelper.processFriendsSynchronization rewrites one account's rows in the
 * friends table, reading them back through the content resolver. Users carry only a member id and
 * a login, and rows are compared as Member_ID mapped to "Login Synced". A second sync for anna
 * must update in place the friend it still lists, add the new one and drop the one it no longer
 * lists. It must also leave tomas's rows alone.
 */
package lt.alberel.messenger.provider;

import android.app.Application;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.alberel.messenger.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProviderHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static User friend(int memberId, String login) {
        User user = new User();
        user.setMemberId(memberId);
        user.setLogin(login);
        return user;
    }

    private void sync(String account, User... friends) {
        List<User> users = Arrays.asList(friends);
        // The same list and account go to both the constructor and the call.
        new ProviderHelper(app, ProviderHelper.FRIENDS_BACKUP, users, account, 0).processFriendsSynchronization(users, account);
    }

    /** Member_ID -> "Login Synced" of the account's rows. */
    private Map<String, String> rows(String account) {
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = app.getContentResolver().query(DefaultProvider.FRIENDS_URI, null, "AccountName = ?", new String[]{account}, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(c.getColumnIndex("Member_ID")),
                        c.getString(c.getColumnIndex("Login")) + " " + c.getInt(c.getColumnIndex("Synced")));
            }
        }
        return rows;
    }

    /**
     * Assumes the row exists, since the result of moveToFirst is not checked.
     */
    private long id(String account, int memberId) {
        try (Cursor c = app.getContentResolver().query(DefaultProvider.FRIENDS_URI, null, "AccountName = ? AND Member_ID = ?",
                new String[]{account, String.valueOf(memberId)}, null)) {
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("_id"));
        }
    }

    @Test
    public void syncKeepsUpdatesAndAddsTheGivenFriendsAndDropsTheRestOfThatAccountOnly() {
        // There is no @Before here, so the table is emptied at the start of the test.
        app.getContentResolver().delete(DefaultProvider.FRIENDS_URI, null, null);
        sync("anna", friend(2, "tomas"), friend(3, "greta"));
        sync("tomas", friend(1, "anna"));
        // Greta's _id is taken before the resync so the check below can show her row was updated
        // rather than replaced.
        long greta = id("anna", 3);

        // Worked case: anna had members 2 and 3. With 3 and 4 given, 2 is dropped, 3 gets the new
        // login and 4 is added, both with Synced 1.
        sync("anna", friend(3, "greta_new"), friend(4, "jonas"));
        Map<String, String> expected = new HashMap<>();
        expected.put("3", "greta_new 1");
        expected.put("4", "jonas 1");
        assertEquals(expected, rows("anna"));
        assertEquals(greta, id("anna", 3));
        assertEquals(Collections.singletonMap("1", "anna 1"), rows("tomas"));
    }
}
