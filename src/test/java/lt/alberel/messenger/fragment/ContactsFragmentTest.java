/*
 * Robolectric tests for the contacts tab of the main screen, run against the stub server and the
 * local provider. They cover the friends list, the online filter, name search, nearby search
 * driven by the settings screen, falling back to stored friends when offline, and the picker used
 * for forwarding. logins flattens the current adapter's users into a comma-joined login string,
 * and tests compare against it or wait on it. tapped clicks a row and returns the User carried by
 * the started ChatActivity intent. The network is cut by clearing the active network info, and
 * server.stop() makes later requests fail.
 */
package lt.alberel.messenger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.adapter.ContactsAdapter;
import lt.alberel.messenger.adapter.FriendsCursorAdapter;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.RangeSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsFragmentTest extends AppTestBase {
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvContacts);
    }

    private static String logins(Activity activity) {
        ListView list = list(activity);
        StringBuilder b = new StringBuilder();
        // Returns "" while the list or its adapter is missing, so a wait on a non-empty result
        // keeps polling. Logins follow adapter order, as in "tomas,greta".
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((User) list.getAdapter().getItem(i)).getLogin());
        }
        return b.toString();
    }

    private static MainActivity contacts(String user, String password) {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.llContactsTab_MainActivity).performClick();
        waitUntil("contacts", () -> logins(main).length() > 0);
        return main;
    }

    private static User tapped(Activity activity, int row) {
        shadowOf(list(activity)).performItemClick(row);
        Intent intent = nextStarted(activity, ChatActivity.class);
        // The tapped user is passed under key_user, and its fragment type decides which screen
        // ChatActivity shows.
        return (User) intent.getSerializableExtra("key_user");
    }

    /**
     * Counts the friend rows stored for the given account and closes the cursor before returning.
     */
    private static int friendRows(String account) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DefaultProvider.FRIENDS_URI,
                null, "AccountName = ?", new String[]{account}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String get(String path) throws Exception {
        String session = ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication())
                .getString("last_session_id", "");
        // The session is appended with "&", so the path passed in must already contain "?" and a
        // first parameter.
        return stub(path + "&session_id=" + session);
    }

    private static String nearby(MainActivity main) {
        main.findViewById(R.id.llContactsTab_MainActivity).performClick();
        // Waits for the full friends list before pressing Near. It then waits for the progress bar
        // to hide and returns whatever logins the list holds at that point.
        waitUntil("friends", () -> logins(main).equals("tomas,greta"));
        main.findViewById(R.id.btnNear).performClick();
        waitUntil("nearby", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return logins(main);
    }

    private static void settings(MainActivity main) {
        main.findViewById(R.id.llSettingsTab_MainActivity).performClick();
        // The settings screen counts as shown once its gender control exists.
        waitUntil("settings", () -> main.findViewById(R.id.selectedGender) != null);
    }

    @Test
    public void contactsTabListsFriendsAndTapOpensProfile() {
        MainActivity main = contacts("anna", "anna123");
        assertEquals("tomas,greta", logins(main));
        User user = tapped(main, 1);
        assertEquals("greta", user.getLogin());
        // A contact's fragment type is PROFILE, so tapping a contact opens the profile rather than
        // a chat.
        assertEquals(ChatActivity.PROFILE, user.getFragmentType());
    }

    @Test
    public void onlineFilterAndNameSearchFromTwoLetters() {
        MainActivity main = contacts("anna", "anna123");
        main.findViewById(R.id.btnOnline).performClick();
        waitUntil("online", () -> logins(main).equals("tomas"));
        main.findViewById(R.id.btnSearch_ContactsFragment).performClick();
        EditText search = main.findViewById(R.id.etSearch_ContactsFragment);
        search.setText("j");
        // One letter starts no search, so the progress bar stays hidden; the second letter starts
        // the name search.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        search.setText("jo");
        waitUntil("search", () -> logins(main).equals("jonas"));
        assertEquals("jonas", tapped(main, 0).getLogin());
        // Cancel hides the search box again and brings back the full friends list.
        main.findViewById(R.id.btnCancel_ContactsFragment).performClick();
        waitUntil("all", () -> logins(main).equals("tomas,greta"));
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void storedRowsShownOfflineStayBehindTheServersListsAndAFailedSearch() {
        MainActivity main = contacts("anna", "anna123");
        waitUntil("friends stored", () -> friendRows("anna") == 2 && settled());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, pressing All shows the stored friends through
        // FriendsCursorAdapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnAll).performClick();
        waitUntil("friends from the database", () -> list(main).getAdapter() instanceof FriendsCursorAdapter);
        // Once the saved network is restored, All switches to the server's list in
        // ContactsAdapter.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.btnAll).performClick();
        waitUntil("server list after storing it", () -> settled() && list(main).getAdapter() instanceof ContactsAdapter);
        main.findViewById(R.id.btnSearch_ContactsFragment).performClick();
        EditText search = main.findViewById(R.id.etSearch_ContactsFragment);
        search.setText("jo");
        waitUntil("search", () -> logins(main).equals("jonas"));
        // After the server stops, the failing "jon" search still hides the progress bar, and the
        // list keeps the earlier result, jonas.
        server.stop();
        search.setText("jon");
        waitUntil("search error", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("jonas", tapped(main, 0).getLogin());
    }

    @Test
    public void nearbySearchTakesDistanceGenderAndAgesFromSettings() {
        MainActivity main = openMain("anna", "anna123");
        settings(main);
        main.findViewById(R.id.selectedGender).performClick();
        ((SeekBar) main.findViewById(R.id.seekBarDistance)).setProgress(90);
        // Progress 90 on the distance bar is shown as "95 km", and with it the nearby search finds
        // only greta.
        assertEquals("95 km", ((TextView) main.findViewById(R.id.selectedDistance)).getText().toString());
        assertEquals("greta", nearby(main));
        settings(main);
        main.findViewById(R.id.selectedGender).performClick();
        ((SeekBar) main.findViewById(R.id.seekBarDistance)).setProgress(295);
        RangeSeekBar ages = main.findViewById(R.id.rangeSeekbar);
        // r is 12 dp in pixels. The touch goes down at x = r at mid height, which grabs the thumb
        // at the left end. The move then shifts it by 17/62 of the usable width, which is the view
        // width minus r at each end.
        float r = 12 * main.getResources().getDisplayMetrics().density, y = ages.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r, y, 0));
        ages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r + 17f / 62 * (ages.getWidth() - 2 * r), y, 0));
        assertEquals("jonas", nearby(main));
        settings(main);
        // The distance chosen in settings is kept: the bar shows 295 on the next visit.
        assertEquals(295, ((SeekBar) main.findViewById(R.id.seekBarDistance)).getProgress());
    }

    @Test
    public void refusedNearbySearchEndsTheWaitAndKeepsTheList() {
        MainActivity main = contacts("anna", "anna123");
        // The nearby request is refused, but it still ends the wait, and the friends list is left
        // as it was.
        server.stop();
        main.findViewById(R.id.btnNear).performClick();
        waitUntil("nearby error", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("tomas,greta", logins(main));
    }

    @Test
    public void offlineListsComeFromTheDatabase() {
        MainActivity main = contacts("anna", "anna123");
        waitUntil("friends stored", () -> friendRows("anna") == 2);
        // The online filter and the All filter are both answered from the stored rows once the
        // network is cleared.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnOnline).performClick();
        waitUntil("online friends from the database", () -> logins(main).equals("tomas"));
        main.findViewById(R.id.btnAll).performClick();
        waitUntil("friends from the database", () -> logins(main).equals("tomas,greta"));
        assertEquals("greta", tapped(main, 1).getLogin());
    }

    @Test
    public void forwardingPickerSendsTheMessageInsteadOfOpeningProfile() throws Exception {
        MainActivity main = openMain("anna", "anna123");
        ListView conversations = main.findViewById(R.id.lvConversations);
        waitUntil("conversations", () -> conversations.getAdapter() != null && conversations.getAdapter().getCount() > 0);
        shadowOf(conversations).performItemClick(0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.lvMessages);
        waitUntil("messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        String content = ((User) messages.getAdapter().getItem(0)).getContent();
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.tvContent).performLongClick();
        // Forward opens the contacts picker inside the chat activity itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.mopd_tv_forward).performClick();
        waitUntil("picker", () -> logins(chat).equals("tomas,greta"));
        // Earlier starts are cleared, so the final null check proves that picking a contact starts
        // no activity.
        shadowOf(chat).clearNextStartedActivities();
        shadowOf(list(chat)).performItemClick(1);
        waitUntil("forwarded", () -> "Message forwarded".equals(latestToast()));
        // The forwarded text appears on the server in the conversation read with m_id=3.
        assertTrue(get("/inbox/view/?m_id=3&sent_after=0&cur_page=1").contains(content));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
