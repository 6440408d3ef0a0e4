/*
 * Robolectric tests of the hotline list on the main screen, run against the stub server, whose
 * seed data the first test changes through reflection. hotline opens the list and waits for posts.
 * One post overload reads a row's message; the other types a message, sends it and returns the
 * warning dialog. tap clicks a row and returns the intent it started. The tests cover opening a
 * poster's chat, the credit warning and a refused post, paging after a post, and the no-credit
 * case that ends in an SMS intent.
 */
package lt.alberel.messenger.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.HotlineModel;
import lt.alberel.messenger.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HotlineFragmentTest extends AppTestBase {
    private static MainActivity hotline(String user, String password) {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.llHotline).performClick();
        waitUntil("posts", () -> main.findViewById(R.id.lvHotline) != null
                && ((ListView) main.findViewById(R.id.lvHotline)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lvHotline)).getAdapter().getCount() > 0);
        // Drops the intents started while the main screen opened, so tap sees only the one its own
        // row click starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String post(ListView list, int row) {
        return ((HotlineModel) list.getAdapter().getItem(row)).getMessage();
    }

    private static AlertDialog post(MainActivity main, String message) {
        ((TextView) main.findViewById(R.id.hotline_message)).setText(message);
        main.findViewById(R.id.send_hotline).performClick();
        // No wait here: callers read and press the dialog at once, so the send click must show it
        // before performClick returns.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent tap(MainActivity main, int row) {
        shadowOf((ListView) main.findViewById(R.id.lvHotline)).performItemClick(row);
        // The row click may start the activity later, so this polls the shadow's queue before
        // taking the intent out of it.
        waitUntil("started", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hotlineListsPostsOpensPosterChatAndPostsAfterCreditsWarning() {
        MainActivity main = hotline("anna", "anna123");
        ListView list = main.findViewById(R.id.lvHotline);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Looking for a tennis partner in Vilnius", post(list, 1));
        User poster = (User) tap(main, 1).getSerializableExtra("key_user");
        assertEquals("tomas", poster.getLogin());
        assertEquals(ChatActivity.CHAT, poster.getFragmentType());

        assertEquals(View.VISIBLE, main.findViewById(R.id.hotlineMessageContainer).getVisibility());
        AlertDialog warning = post(main, "Coffee in Vilnius?");
        assertEquals("Posting to the hotline costs 5 credits. Continue?",
                ((TextView) warning.findViewById(R.id.errorMessage)).getText().toString());
        // Raises the stub server's price to 7 while this warning still quotes 5. The next warning
        // quoting 7 shows the app picked up the new price after this post instead of keeping 5.
        JsonObject seed = ReflectionHelpers.getField(server, "seed");
        seed.addProperty("hotline_cost", 7);
        warning.findViewById(R.id.tvOk).performClick();
        // The count grows from 3 to 4 only after the server accepts the post and the list reloads,
        // with the new post at row 0.
        waitUntil("new post from the server", () -> list.getAdapter().getCount() == 4);
        assertEquals("Coffee in Vilnius?", post(list, 0));
        assertEquals("Message posted...", latestToast());

        // the warning takes the latest price; a post the server refuses keeps its text
        seed.addProperty("hotline_cost", 50);
        // With the server's price now 50, the warning still quotes 7, and the server then refuses
        // the post.
        warning = post(main, "Tea?");
        assertEquals("Posting to the hotline costs 7 credits. Continue?",
                ((TextView) warning.findViewById(R.id.errorMessage)).getText().toString());
        warning.findViewById(R.id.tvOk).performClick();
        waitUntil("refused", () -> "Message not posted".equals(latestToast()));
        assertEquals("Tea?", ((TextView) main.findViewById(R.id.hotline_message)).getText().toString());
    }

    @Test
    public void afterAPostTheListPagesAgainFromTheFirstPage() {
        String greta = session("greta", "greta123");
        for (int i = 1; i <= 8; i++) {
            // Eight extra posts by greta, with the 3 seeded ones, give 11 in all, which is more
            // than the first page of 10.
            stub("/hotline/save_new/?msg_cont=Walk" + i + "&session_id=" + greta);
        }
        MainActivity main = hotline("anna", "anna123");
        ListView list = main.findViewById(R.id.lvHotline);
        // Reads the list's scroll listener by reflection and feeds it a scroll with 4 as the first
        // visible row, 6 visible rows and 10 in total. This puts the last row on screen, and going
        // idle then asks for the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 rows from page one plus the 1 remaining post gives 11.
        waitUntil("second page", () -> list.getAdapter().getCount() == 11);

        post(main, "Coffee in Vilnius?").findViewById(R.id.tvOk).performClick();
        // After a post the list reloads from page one, so the count drops to 10 instead of staying
        // at 11 or growing to 12.
        waitUntil("first page after the post", () -> list.getAdapter().getCount() == 10);
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Now 12 posts exist, so page two adds the last 2 to the 10 shown. This gives 12 only if
        // paging restarted from page one.
        waitUntil("second page again", () -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void withoutCreditsPostingIsHiddenAndPhonePosterGetsAnSms() {
        MainActivity main = hotline("tomas", "tomas123");
        // tomas has no credits, so the input container is gone and no message can be typed.
        assertEquals(View.GONE, main.findViewById(R.id.hotlineMessageContainer).getVisibility());
        // The poster in row 0 has a phone number, so the tap opens an SMS view intent with that
        // number in the address extra instead of a chat.
        Intent sms = tap(main, 0);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("+37060000009", sms.getStringExtra("address"));
    }
}
