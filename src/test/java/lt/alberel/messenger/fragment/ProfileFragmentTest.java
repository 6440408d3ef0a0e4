/*
 * Robolectric tests of a member's profile, opened through a contacts search and shown in
 * ChatActivity, against the stub server. jonas walks that path and waits until the buttons reflect
 * the server's answers. get queries the server with the session stored in preferences, and confirm
 * presses a button and accepts its dialog. The tests check the shown fields, adding a friend,
 * opening a chat, and blocking, unblocking and reporting. Each result is checked against both the
 * screen and the server's own lists.
 */
package lt.alberel.messenger.fragment;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase {
    private String get(String path) {
        // Uses the session the app saved at login, so the server query sees the same account the
        // app is using.
        String session = ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication())
                .getString("last_session_id", "");
        return stub(path + "?session_id=" + session);
    }

    private static String text(ChatActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Opens jonas' profile from a name search on the contacts tab. */
    private static ChatActivity jonas(String user, String password) {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.llContactsTab_MainActivity).performClick();
        // the friends answer first, so it cannot land after the search and replace its list
        waitUntil("contacts", () -> main.findViewById(R.id.btnSearch_ContactsFragment) != null && settled());
        main.findViewById(R.id.btnSearch_ContactsFragment).performClick();
        ((EditText) main.findViewById(R.id.etSearch_ContactsFragment)).setText("jonas");
        ListView list = main.findViewById(R.id.lvContacts);
        waitUntil("search", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((User) list.getAdapter().getItem(0)).getLogin().equals("jonas"));
        shadowOf(list).performItemClick(0);
        // Robolectric does not launch the started intent by itself, so the test builds the profile
        // activity from that intent and runs its lifecycle with setup.
        ChatActivity profile = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the member info answer fetches the ignore list once more; both must land before a tap
        for (int i = 0; i < 2; i++) {
            // endsWith matches both Block user and Unblock user, so the wait does not assume
            // either state.
            waitUntil("member info and ignore list", () -> text(profile, R.id.btnBlockUser).endsWith("lock user") && settled());
        }
        return profile;
    }

    private static void confirm(ChatActivity profile, int button) {
        profile.findViewById(button).performClick();
        // Takes the latest dialog straight after the click, so the button must show its
        // confirmation before performClick returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void profileShowsMemberAddsFriendAndWritesMessage() {
        ChatActivity profile = jonas("anna", "anna123");
        // The fields are joined with | so that a single assertion reports every field at once when
        // it fails.
        assertEquals("jonas|Online|Latvia|Riga|Man|41|Add friend", text(profile, R.id.tvName_ProfileFragment) + "|"
                + text(profile, R.id.tvActive_ProfileFragment) + "|" + text(profile, R.id.tvCountryValue_ProfileFragment) + "|"
                + text(profile, R.id.tvCityValue_ProfileFragment) + "|" + text(profile, R.id.tvSexValue_ProfileFragment) + "|"
                + text(profile, R.id.tvAgeValue_ProfileFragment) + "|" + text(profile, R.id.btnAddFriend_ProfileFragment));
        profile.findViewById(R.id.btnAddFriend_ProfileFragment).performClick();
        // The quotes around the login keep the check from matching a longer name that contains
        // jonas.
        waitUntil("friend added", () -> get("/friends/list/").contains("\"jonas\""));
        waitUntil("friend button", () -> text(profile, R.id.btnAddFriend_ProfileFragment).equals("Friend")
                && !profile.findViewById(R.id.btnAddFriend_ProfileFragment).isEnabled());
        // The stored login response must also list jonas, whose member id is 4, among the user's
        // friend ids.
        assertTrue(ComplexPreferences.getDefaultComplexPreferences(profile).getObject("last_login_response", LoginResponse.class)
                .getUser().getMyFriendIds().containsValue("4"));
        profile.findViewById(R.id.btnWriteMessage_ProfileFragment).performClick();
        // Write message starts a chat whose intent carries jonas marked with the CHAT fragment
        // type.
        User chat = (User) shadowOf(profile).getNextStartedActivity().getSerializableExtra("key_user");
        assertEquals("jonas", chat.getLogin());
        assertEquals(ChatActivity.CHAT, chat.getFragmentType());
    }

    @Test
    public void blockUnblockAndReportFollowTheServer() {
        // greta has blocked member 14, whose id holds jonas' 4, and not jonas
        for (int i = 1; i <= 9; i++) {
            // Registers nine more members so that a member 14 exists for greta's block list.
            stub("/register/submit/?username=w" + i + "&email=w" + i + "@example.com&password=pass" + i
                    + "&country_id=3&other_city=Monaco&sex=2&objective_ids=1");
        }
        String greta = session("greta", "greta123");
        // Removing 4 and then adding 14 leaves greta's list holding 14 but not 4. The profile must
        // still offer Block user, which requires whole ids to be compared.
        stub("/ignore/remove/?session_id=" + greta + "&m_id=4");
        stub("/ignore/add/?session_id=" + greta + "&m_id=14");

        ChatActivity profile = jonas("greta", "greta123");
        assertEquals("Block user", text(profile, R.id.btnBlockUser));
        confirm(profile, R.id.btnBlockUser);
        waitUntil("blocked", () -> "User added to block list".equals(latestToast()));
        // The server list now holds 4 after 14, in the order the ids were added.
        assertTrue(get("/ignore/list/").contains("[14,4]"));
        assertEquals("Unblock user", text(profile, R.id.btnBlockUser));
        profile.findViewById(R.id.btnReportUser).performClick();
        // This first report is accepted by hand. The later confirm repeats it to check the
        // server's answer to a second report.
        assertEquals("Are you sure?", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.errorMessage)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvOk).performClick();
        waitUntil("reported", () -> "User reported successfully".equals(latestToast()));
        confirm(profile, R.id.btnBlockUser);
        waitUntil("unblocked", () -> "User removed from block list".equals(latestToast()));
        assertTrue(get("/ignore/list/").contains("[14]"));
        assertEquals("Block user", text(profile, R.id.btnBlockUser));
        confirm(profile, R.id.btnReportUser);
        // The server refuses a second report of the same member, and the app shows that refusal
        // message.
        waitUntil("reported again", () -> "User already reported".equals(latestToast()));
    }
}
