/*
 * Robolectric tests for the conversations list on the main screen's chat tab. They cover rows and
 * unread badges from the server, tapping a row to open a chat, how times are shown, paging as the
 * list scrolls to its end, and falling back to stored rows when offline. chatTab waits on the
 * start screen's list, switches tabs, idles, and then waits on the tab's own list.
 * storedConversations counts anna's rows in the provider. pagesAnswered counts get_conversations
 * broadcasts, so a test can tell when a page that adds no rows has been answered. Pausing and
 * resuming the activity makes the list load again from its first page.
 */
package lt.alberel.messenger.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvevik.pxm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.adapter.ConversationsAdapter;
import lt.alberel.messenger.adapter.ConversationsCursorAdapter;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.utils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConversationsFragmentTest extends AppTestBase {

    private static ListView chatTab(MainActivity main, int rows) {
        // the start screen's own list first, so its answer cannot also reach the tab's new list
        ListView start = main.findViewById(R.id.lvConversations);
        waitUntil("start list", () -> start.getAdapter() != null && start.getAdapter().getCount() == rows);
        main.findViewById(R.id.llChatTab_MainActivity).performClick();
        // Idling commits the tab switch, so the findViewById below returns the tab's new list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lvConversations);
        waitUntil(rows + " conversations", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Counts anna's stored conversation rows, and try-with-resources closes the cursor on each
     * poll.
     */
    private static int storedConversations() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DefaultProvider.CONVERSATIONS_URI,
                null, "AccountName = ?", new String[]{"anna"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void chatTabListsConversationsAndATapOpensTheChat() {
        MainActivity main = openMain("anna", "anna123");
        ListView list = chatTab(main, 3);

        assertEquals("tomas", ((User) list.getAdapter().getItem(0)).getLogin());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fine, thanks ;)", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        // Tomas's row shows one unread message in a visible badge.
        assertEquals("1", ((TextView) row.findViewById(R.id.tvUnReadMsgCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUnReadMsgCount).getVisibility());
        waitUntil("stored conversations", () -> storedConversations() == 3);

        shadowOf(list).performItemClick(2);
        User chatWith = (User) nextStarted(main, ChatActivity.class).getSerializableExtra("key_user");
        assertEquals("greta", chatWith.getLogin());
        assertEquals(ChatActivity.CHAT, chatWith.getFragmentType());

        // today's afternoon and noon times show in 24-hour form, from the server and from the database
        String today = new SimpleDateFormat("yyyy-MM-dd ", Locale.ENGLISH).format(new Date(ShadowSystem.currentTimeMillis()));
        List<User> sent = new ArrayList<>();
        for (String time : new String[]{"15:30", "12:30"}) {
            // Each user is built from JSON under account "x", which keeps it apart from anna's
            // rows. Each one is also inserted into the provider right away.
            sent.add(new Gson().fromJson("{\"AccountName\":\"x\",\"Content\":\"\",\"Picture\":\"\",\"SentDateTime\":\"" + today + time + ":00\"}", User.class));
            main.getContentResolver().insert(DefaultProvider.CONVERSATIONS_URI, DbUtils.getMessagesOrConversationsValuesForUpdate(sent.get(sent.size() - 1)));
        }
        // Sorting by _id keeps the insert order, so row 0 is 15:30 and row 1 is 12:30 in both
        // adapters.
        Cursor stored = main.getContentResolver().query(DefaultProvider.CONVERSATIONS_URI, null, "AccountName = ?", new String[]{"x"}, "_id");
        for (ListAdapter adapter : new ListAdapter[]{new ConversationsAdapter(main, sent), new ConversationsCursorAdapter(main, stored)}) {
            assertEquals("15:30", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tvDate)).getText().toString());
            assertEquals("12:30", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tvDate)).getText().toString());
        }
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() throws Exception {
        // Nine new members each write to anna. Her 3 conversations become 12, so a first page of
        // 10 leaves 2 for the second page.
        for (int i = 1; i <= 9; i++) {
            stub("/register/submit/?username=w" + i + "&email=w" + i + "@example.com&password=pass" + i
                    + "&country_id=3&other_city=Monaco&sex=2&objective_ids=1");
            String session = session("w" + i, "pass" + i);
            stub("/new_letter/send/?session_id=" + session + "&username=anna&content=Hello" + i);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn("anna", "anna123")).setup();
        ListView list = chatTab(controller.get(), 10);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");

        // First row 4 plus 6 visible rows reaches the total of 10, so the bottom is reached. The
        // idle state then fetches page two, which ends with greta at row 11.
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("greta", ((User) list.getAdapter().getItem(11)).getLogin());
        waitUntil("stored conversations", () -> storedConversations() == 12);

        // the empty third page ends the list; back on the screen, paging starts again
        long answered = pagesAnswered();
        scroll.onScroll(list, 6, 6, 12);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("empty third page", () -> pagesAnswered() > answered);
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and resume clear the list and start paging again from page one.
        controller.pause().resume();
        // the emptied list lays out before the first page arrives
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        waitUntil("first page again", () -> list.getAdapter().getCount() == 10);
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("second page again", () -> list.getAdapter().getCount() == 12);
    }

    /**
     * Counts every get_conversations broadcast sent so far; callers compare the count before and
     * after a request.
     */
    private static long pagesAnswered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "action.get_conversations".equals(intent.getAction())).count();
    }

    @Test
    public void offlineTheListIsReadFromTheDatabase() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn("anna", "anna123")).setup();
        MainActivity main = controller.get();
        ListView list = chatTab(main, 3);
        waitUntil("stored conversations", () -> storedConversations() == 3);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network, the resume reloads the list from the provider through
        // ConversationsCursorAdapter.
        controller.pause().resume();
        waitUntil("stored list", () -> list.getAdapter() instanceof ConversationsCursorAdapter && list.getAdapter().getCount() == 3);
        assertEquals("tomas", ((User) list.getAdapter().getItem(0)).getLogin());
        shadowOf(list).performItemClick(0);
        assertEquals("tomas", ((User) nextStarted(main, ChatActivity.class).getSerializableExtra("key_user")).getLogin());

        // online again, the server's list replaces the stored one
        shadowOf(cm).setActiveNetworkInfo(network);
        // After the saved network is restored, another resume replaces the stored list with
        // ConversationsAdapter.
        controller.pause().resume();
        waitUntil("server list", () -> list.getAdapter() instanceof ConversationsAdapter && list.getAdapter().getCount() == 3);
    }
}
