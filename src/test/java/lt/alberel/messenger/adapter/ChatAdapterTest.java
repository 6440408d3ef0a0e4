/*
 * Tests ChatAdapter's ordering, de-duplication and removal of messages, its rendering of messages
 * hidden from unpaid members and its smile substitution, and SmilesAdapter's handling of a
 * recycled grid cell. Messages are built by parsing JSON into User with Gson, so only the fields
 * these tests need are set. The last test captures AsyncTask work in a list and runs it in
 * reverse, so that a late load lands on a reused view.
 */
package lt.alberel.messenger.adapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvevik.pxm.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatAdapterTest extends AppTestBase {

    /**
     * Member_ID and Sender_ID both take the sender, and Content is "m" plus the id, so every
     * message text is unique. The HiddenAsUnpaid field is left out when hidden is null.
     */
    private static User message(long id, int from, int to, String hidden) {
        return new Gson().fromJson("{\"Message_ID\":" + id + ",\"Member_ID\":" + from + ",\"Sender_ID\":" + from
                + ",\"Target_ID\":" + to + ",\"Content\":\"m" + id + "\",\"Picture\":\"\",\"SentDateTime\":\"2024-05-01 10:00:00\""
                + (hidden == null ? "" : ",\"HiddenAsUnpaid\":\"" + hidden + "\"") + "}", User.class);
    }

    /**
     * Collects the ids in display order so a whole list can be compared as one string.
     */
    private static long[] shownIds(ChatAdapter adapter) {
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItem(i).getMessageId();
        }
        return ids;
    }

    @Test
    public void pagesAndNewMessagesKeepTheOrderWithoutDuplicates() {
        List<User> items = new ArrayList<>();
        // The third argument is 2: as the view types at the end show, messages sent by 2 are drawn
        // as one's own.
        ChatAdapter adapter = new ChatAdapter(Robolectric.buildActivity(ChatActivity.class).setup().get(), items, 2, null, null);
        // An empty adapter reports -1 as its last message id.
        assertEquals(-1, adapter.getLastMessageId());

        // Pages come newest first, and older pages after; the adapter still shows ids ascending, 1
        // to 4, and the last id is the highest, 4.
        adapter.addItems(Arrays.asList(message(4, 2, 1, null), message(3, 1, 2, null)));
        adapter.addItems(Arrays.asList(message(2, 2, 1, null), message(1, 2, 1, null)));
        assertEquals("[1, 2, 3, 4]", Arrays.toString(shownIds(adapter)));
        assertEquals(4, adapter.getLastMessageId());

        // Message 4 is already shown, so only 5 and 6 are added, without a duplicate. The call
        // returns true here and false for the empty list below.
        assertTrue(adapter.insertNewMessages(Arrays.asList(message(4, 2, 1, null), message(5, 2, 1, null), message(6, 1, 2, null))));
        adapter.addNewItem(message(7, 2, 1, null));
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", Arrays.toString(shownIds(adapter)));
        assertFalse(adapter.insertNewMessages(Collections.<User>emptyList()));
        assertEquals(7, adapter.getLastMessageId());
        assertTrue(adapter.hasMessageWithId(5));

        adapter.removeItem(5L);
        // Removing an id that isn't shown, 99, changes nothing and throws nothing.
        adapter.removeItem(99L);
        assertEquals("[1, 2, 3, 4, 6, 7]", Arrays.toString(shownIds(adapter)));
        assertEquals(-1, adapter.getIndexByMsgId(5L));
        // After 5 is removed, position 2 holds message 3, sent by 1, and position 3 holds message
        // 4, sent by 2. So a received row is type 1 and an own row is type 0.
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(0, adapter.getItemViewType(3));
    }

    @Test
    public void hiddenMessagesShowTheNoticeWithThePurchaseLink() {
        logIn("anna", "anna123");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        List<User> items = new ArrayList<>(Arrays.asList(message(2, 1, 2, "HiddenAsUnpaid"), message(1, 2, 1, "HiddenAsUnpaid")));
        ChatAdapter adapter = new ChatAdapter(activity, items, 2, null, null);
        String notice = "This message is hidden for unpaid members. Buy membership to read it.";

        // row 0 is the received message, row 1 one's own
        for (int position = 0; position < 2; position++) {
            // Each row gets a fresh view, and for both the received and the own message, the
            // hidden marker replaces the content with the notice plus a "Buy membership" line.
            TextView shown = adapter.getView(position, null, new FrameLayout(activity)).findViewById(R.id.tvContent);
            assertEquals(notice + "\n\nBuy membership", shown.getText().toString());
            // Exactly one clickable span must exist, and clicking it must start a VIEW intent for
            // the membership page.
            ClickableSpan[] links = ((Spanned) shown.getText()).getSpans(0, shown.length(), ClickableSpan.class);
            assertEquals(1, links.length);
            links[0].onClick(shown);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.app-one.example/membership/", browser.getDataString());
        }
    }

    @Test
    public void overlappingSmileCodesShowOneImageAndAReusedGridCellShowsItsOwnSmile() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", new File(activity.getFilesDir(), "small.gif"));
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", new File(activity.getFilesDir(), "big.gif"));
        // ":)" is a prefix of ":))", and each code points at one of the two gifs written above, 2
        // and 4 pixels wide.
        ComplexPreferences.getDefaultComplexPreferences(activity).putObject("key_smiles", new Smiles(new ArrayList<>(Arrays.asList(
                new SpanPicture(":)", "small.gif", Pattern.quote(":)")), new SpanPicture(":))", "big.gif", Pattern.quote(":))"))))));
        // The content ":))" also contains the shorter code, yet the adapter must produce exactly
        // one ImageSpan for it.
        User smiled = new Gson().fromJson("{\"Message_ID\":1,\"Content\":\":))\",\"Picture\":\"\",\"SentDateTime\":\"2024-05-01 10:00:00\"}", User.class);
        TextView shown = new ChatAdapter(activity, new ArrayList<>(Collections.singletonList(smiled)), 2, null, null)
                .getView(0, null, new FrameLayout(activity)).findViewById(R.id.tvContent);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

        // the cell's earlier load ends last
        List<Runnable> loads = new ArrayList<>();
        // Captures each AsyncTask instead of running it, so the test decides the order in which
        // the loads finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SmilesAdapter grid = new SmilesAdapter(activity, 10, 10);
        // The view built for position 0 is passed back as convertView for position 1, so one cell
        // has two loads queued.
        ImageView cell = grid.getView(1, grid.getView(0, null, new GridView(activity)), new GridView(activity)).findViewById(R.id.ivSmile);
        // Reversing runs position 1's load first and the stale load for position 0 last.
        Collections.reverse(loads);
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The cell must keep position 1's 4-pixel image scaled by SMILE_HORIZONTAL_SCALE, not the
        // 2-pixel image from the stale load.
        assertEquals(Math.round(4 * AlberelConfig.SMILE_HORIZONTAL_SCALE), ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }
}
