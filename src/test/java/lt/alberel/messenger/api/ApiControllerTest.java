/*
 * Tests ApiController's recovery from an expired session, its deletion of stored messages and the
 * error broadcasts it sends. The controller is the one the application's object graph injects,
 * read out of a fresh LoginFragment by reflection. Results are seen as broadcasts that Robolectric
 * records, or as rows in the messages content provider. Each test first logs in through the real
 * login screen, so the controller works with the session that login saved.
 */
package lt.alberel.messenger.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.fragment.BaseFragment;
import lt.alberel.messenger.fragment.LoginFragment;
import lt.alberel.messenger.model.GetFriendsResponse;
import lt.alberel.messenger.model.GetStringsResponse;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiControllerTest extends AppTestBase {
    private static ComplexPreferences preferences() {
        return ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app's one controller, as the object graph injects it into every screen. */
    private static ApiController controller() throws Exception {
        // The fragment is never attached to an activity; it only serves as a target for injection.
        LoginFragment fragment = new LoginFragment();
        ((AlberelApplication) RuntimeEnvironment.getApplication()).inject(fragment);
        // mApiController is declared on BaseFragment, so the field is looked up there and not on
        // LoginFragment.
        Field field = BaseFragment.class.getDeclaredField("mApiController");
        field.setAccessible(true);
        return (ApiController) field.get(fragment);
    }

    private static Intent broadcast(String action) {
        // Polls until a broadcast with this action has been sent, then returns the first such
        // broadcast. Older broadcasts count too, so tests clear the list before the call they
        // check.
        waitUntil(action, () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction())));
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    @Test
    public void sessionErrorLogsInAgainAndRepeatsRequest() throws Exception {
        // the account is left from a login before the password changed
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("anna", "pazintysxxx.com"), "old123", null);
        logIn("anna", "anna123");
        String expired = preferences().getString("last_session_id", null);
        // Logging out directly on the stub ends the session the app still holds, so the next
        // request meets a session error.
        stub("/logout/?session_id=" + expired);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // getFriends has to log in again and repeat its request. Two friends in the reply and a
        // changed session id show that the retry worked.
        controller().getFriends();

        GetFriendsResponse friends = (GetFriendsResponse) broadcast("action.get_friends")
                .getSerializableExtra("key_get_friends_response");
        assertEquals(2, friends.getFriends().size());
        assertNotEquals(expired, preferences().getString("last_session_id", null));
        // The session error is broadcast as well, marked by the isSessionErro extra.
        assertTrue(broadcast("action.error").getBooleanExtra("isSessionErro", false));
    }

    @Test
    public void deletingMessagesRemovesEachFromTheDatabase() throws Exception {
        logIn("anna", "anna123");
        // Fetches conversation "2"; its three messages are written to the provider under account
        // anna.
        controller().getMessages("2", 0, 1);
        waitUntil("stored messages", () -> storedMessages().size() == 3);
        List<Long> ids = storedMessages();
        // Deletes the two lowest ids, so only the third may remain.
        controller().deleteMessages(new Long[]{ids.get(0), ids.get(1)});
        waitUntil("deleted", () -> storedMessages().equals(ids.subList(2, 3)));
    }

    private static List<Long> storedMessages() {
        List<Long> ids = new ArrayList<>();
        // Selects only anna's rows, ordered by Message_ID, so the result can be compared with a
        // sublist.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DefaultProvider.MESSAGES_URI,
                new String[]{"Message_ID"}, "AccountName = ?", new String[]{"anna"}, "Message_ID")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void errorBroadcastFlagsMembershipAndTranslatesCodes() throws Exception {
        // Stores the stub's string table before login so that error codes in the broadcast can be
        // turned into text.
        preferences().putObject("strings", new Gson().fromJson(stub("/misc/strings/"), GetStringsResponse.class).getStrings());
        logIn("tomas", "tomas123");
        ApiController controller = controller();

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // This send must fail with the membership error: the broadcast carries the flag for the
        // membership dialog and the translated text under key_request_errors.
        controller.sendMessage("greta", "Hello", null, null, null);
        Intent membership = broadcast("action.error");
        assertTrue(membership.getBooleanExtra("key_show_membership_dialog", false));
        assertEquals("Members without membership can't write first. Buy membership to write to this member.",
                ((HashMap<String, String>) membership.getSerializableExtra("key_error_message")).get("key_request_errors"));

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A blank message gives a different error, with no membership flag, and the expected text
        // is the code itself.
        controller.sendMessage("greta", " ", null, null, null);
        Intent other = broadcast("action.error");
        assertFalse(other.hasExtra("key_show_membership_dialog"));
        assertEquals("ErrorEmptyMessage",
                ((HashMap<String, String>) other.getSerializableExtra("key_error_message")).get("key_request_errors"));
    }
}
