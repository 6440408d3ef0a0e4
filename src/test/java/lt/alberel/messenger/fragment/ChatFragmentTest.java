/*
 * Robolectric tests drive the chat screen against the stub server that the base class exposes
 * through stub and session. Each test logs in as anna, clicks a row of her conversations, builds
 * the started ChatActivity, waits for an exact message count, and then checks adapter rows,
 * popups, dialogs and what the server now holds. The helpers split that path: chatIntent gives the
 * start intent, openChat builds the activity, messages waits for the rows, and text, longPress and
 * spans reach into a freshly rendered row. Offline cases first wait until the provider has stored
 * the rows, then clear the active network. A second opening of the same intent then reads those
 * rows through the cursor adapter. The main looper is idled before dialogs or fragments are read,
 * because clicks post their work to it.
 */
package lt.alberel.messenger.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.pxm.R;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.adapter.ChatCursorAdapter;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;
import lt.alberel.messenger.service.AlberelGcmListenerService;
import lt.alberel.messenger.utils.ComplexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatFragmentTest extends AppTestBase {

    /**
     * Sends a letter as the given session and returns the new message's id, read from
     * message.Message_ID in the JSON answer. Only the content is URL-encoded as UTF-8, so spaces
     * and smileys survive the query string, while the session and the recipient go in raw.
     */
    private long send(String session, String to, String content) throws Exception {
        return JsonParser.parseString(stub("/new_letter/send/?session_id=" + session + "&username=" + to
                + "&content=" + URLEncoder.encode(content, "UTF-8"))).getAsJsonObject()
                .getAsJsonObject("message").get("Message_ID").getAsLong();
    }

    /** Anna's chat with the member of the given row of her conversations (0 tomas, 1 jonas). */
    private static Intent chatIntent(int row) {
        MainActivity main = openMain("anna", "anna123");
        ListView conversations = main.findViewById(R.id.lvConversations);
        // The row click needs a filled adapter, and anna's list is expected to hold exactly three
        // conversations before any row is clicked.
        waitUntil("conversations", () -> conversations.getAdapter().getCount() == 3);
        shadowOf(conversations).performItemClick(row);
        // The click only starts an intent; nothing is launched here, so callers pass the result to
        // openChat to get a running ChatActivity.
        return nextStarted(main, ChatActivity.class);
    }

    private static ListView messages(ChatActivity chat, int count) {
        ListView list = chat.findViewById(R.id.lvMessages);
        // The adapter is null until the first answer arrives, hence the null check. The wait
        // passes only at the exact count, so it keeps polling if an extra page or a stray message
        // makes the count differ.
        waitUntil(count + " messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static ChatActivity openChat(Intent intent) {
        // setup() takes the activity to its resumed, visible state, so its chat fragment has
        // already started loading by the time the caller waits on the list.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static User item(ListView list, int position) {
        return (User) list.getAdapter().getItem(position);
    }

    private static TextView text(ListView list, int position) {
        // A new row is built on every call, with no recycled view, so it reflects the adapter's
        // current data. It is not the view on screen, but the click handlers the adapter sets
        // still fire on it.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tvContent);
    }

    private static Dialog longPress(ListView list, int position) {
        // Pending posted work is finished first so the row is built from current data. The long
        // click then opens the message menu, which is picked up as the latest dialog shown.
        shadowOf(Looper.getMainLooper()).idle();
        text(list, position).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Fragment shown(ChatActivity chat) {
        // Fragment transactions commit later on the main looper, so without this idle
        // findFragmentById could still return the fragment that was just replaced in
        // content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        return chat.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T> T[] spans(TextView view, Class<T> type) {
        // The text must carry spans: if the view held a plain String, the cast to Spanned would
        // throw ClassCastException.
        return ((Spanned) view.getText()).getSpans(0, view.length(), type);
    }

    @Test
    public void smilesShowAsImagesAndTheAttachedFileIsSentAndDownloads() throws Exception {
        ChatActivity chat = openChat(chatIntent(0));
        ListView list = messages(chat, 3);
        // The first message, "Hi Anna :)", has one smiley code, which is drawn as exactly one
        // ImageSpan.
        assertEquals(1, spans(text(list, 0), ImageSpan.class).length);

        chat.findViewById(R.id.ibtnSmile_ChatFragment).performClick();
        // The smiley picker is a PopupWindow, so it is found through the application shadow and
        // not in the activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView smiles = popup.getContentView().findViewById(R.id.gvSmiles_ChatFragment);
        assertEquals(4, smiles.getAdapter().getCount());
        String code = ((SpanPicture) smiles.getAdapter().getItem(0)).getCode();
        shadowOf(smiles).performItemClick(0);
        // The picked code is written into the empty message box with one space on each side, so
        // the box holds exactly space, code, space.
        assertEquals(" " + code + " ", ((TextView) chat.findViewById(R.id.etMessage_ChatFragment)).getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        // Earlier starts are cleared so that the next started-for-result intent is the attach
        // chooser.
        shadowOf(chat).clearNextStartedActivities();
        chat.findViewById(R.id.ibtnAttach_ChatFragment).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        File file = new File(chat.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Answers the chooser with a real cache file that holds "hello". The fragment then sends
        // it as an attach message, which raises the list from 3 rows to 4.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil("attach message", () -> list.getAdapter().getCount() == 4);
        assertEquals("Attach", item(list, 3).getContent());
        // The attachment map maps the file name to a link. Reading that link's path back from the
        // stub returns the uploaded bytes, which shows the upload reached the server.
        String link = item(list, 3).getAttachment().get("note.txt");
        assertEquals("hello", stub(new URL(link).getPath()));

        TextView attach = text(list, 3);
        // The row shows the content, a blank line and then the file name, which is a
        // ClickableSpan. Clicking it shows a toast and queues exactly one DownloadManager request.
        assertEquals("Attach\n\nnote.txt", attach.getText().toString());
        spans(attach, ClickableSpan.class)[0].onClick(attach);
        assertEquals("note.txt is downloading ...", latestToast());
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void pushAndPollingBringNewMessagesThatAreMarkedRead() throws Exception {
        ChatActivity chat = openChat(chatIntent(0));
        ListView list = messages(chat, 3);
        // Tomas's own session is used, so the letter really comes from the other side of the open
        // chat.
        String tomas = session("tomas", "tomas123");
        long pushed = send(tomas, "anna", "Pushed");

        // The push payload carries the id of the letter just sent. The listener service is created
        // directly and handed the RemoteMessage, as if it had been delivered.
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "new_message");
        data.put("username", "tomas");
        data.put("content", "Pushed");
        data.put("message_id", String.valueOf(pushed));
        data.put("member_id", "2");
        data.put("target_id", "1");
        data.put("total_unread", "1");
        Robolectric.buildService(AlberelGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("push", data, null));
        waitUntil("pushed message", () -> list.getAdapter().getCount() == 4);
        assertEquals("Pushed", item(list, 3).getContent());
        String anna = session("anna", "anna123");
        // Showing the pushed message in the open chat must mark it read on the server: tomas's
        // TotalUnread in anna's inbox has to drop to 0.
        waitUntil("marked read", () -> unreadFrom(anna, "tomas") == 0);

        send(tomas, "anna", "Polled");
        // Moves the main looper's clock forward by the configured update interval, so the polling
        // timer fires and fetches the letter that came without a push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlberelConfig.CHAT_UPDATE_INTERVAL_WITH_NOTIFICATION));
        waitUntil("polled message", () -> list.getAdapter().getCount() == 5);
        assertEquals("Polled", item(list, 4).getContent());
        // The polled message arrives unread, with IsRead 0, and the menu below is then expected to
        // offer Seen for it.
        assertEquals(0, item(list, 4).getIsRead());

        Dialog menu = longPress(list, 4);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mopd_tv_seen).getVisibility());
        // Clicking Seen has to turn the row's IsRead into 1, which the wait below polls for.
        menu.findViewById(R.id.mopd_tv_seen).performClick();
        waitUntil("seen", () -> item(list, 4).getIsRead() == 1);
    }

    /**
     * Reads the first inbox page and returns TotalUnread of the row whose Login matches. It
     * returns -1 if no row on that page matches, and rethrows any failure unchecked so it can be
     * called inside a waitUntil lambda.
     */
    private int unreadFrom(String session, String login) {
        try {
            for (JsonElement row : JsonParser.parseString(stub("/inbox/list/?session_id=" + session + "&cur_page=1"))
                    .getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject o = row.getAsJsonObject();
                if (o.get("Login").getAsString().equals(login)) {
                    return o.get("TotalUnread").getAsInt();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return -1;
    }

    @Test
    public void longPressMenuCopiesRemovesAndForwards() throws Exception {
        ChatActivity chat = openChat(chatIntent(0));
        ListView list = messages(chat, 3);
        // the messages reach this app's receivers only
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "action.get_messages".equals(intent.getAction()))
                .allMatch(intent -> chat.getPackageName().equals(intent.getPackage())));

        Dialog menu = longPress(list, 0);
        assertEquals("Copy", ((TextView) menu.findViewById(R.id.mopd_tv_copy)).getText().toString());
        // Seen is hidden in the menu for this message.
        assertEquals(View.GONE, menu.findViewById(R.id.mopd_tv_seen).getVisibility());
        menu.findViewById(R.id.mopd_tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the message text as the first item of the primary clip.
        assertEquals("Hi Anna :)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Remove takes the row out of the list, leaving 2, and deletes the message on the server
        // too, because the server's conversation page no longer contains its text.
        longPress(list, 0).findViewById(R.id.mopd_tv_remove).performClick();
        waitUntil("removed", () -> list.getAdapter().getCount() == 2);
        assertEquals("Hello Tomas, how are you?", item(list, 0).getContent());
        assertFalse(stub("/inbox/view/?session_id=" + session("anna", "anna123") + "&m_id=2&cur_page=1").contains("Hi Anna"));

        longPress(list, 0).findViewById(R.id.mopd_tv_forward).performClick();
        // Forward replaces the chat in content_frame with the contacts list, which is used as the
        // picker.
        assertTrue(shown(chat) instanceof ContactsFragment);
    }

    @Test
    public void scrollingToTheTopLoadsOlderPages() throws Exception {
        String anna = session("anna", "anna123");
        // Eight notes added to the 3 seeded messages make 11. The first page shows the 10 newest,
        // so "Hi Anna :)" is left on the older page.
        for (int i = 1; i <= 8; i++) {
            send(anna, "tomas", "Note " + i);
        }
        ChatActivity chat = openChat(chatIntent(0));
        ListView list = messages(chat, 10);
        assertEquals("Hello Tomas, how are you?", item(list, 0).getContent());
        // ListView has no getter for its scroll listener, so it is read by reflection and called
        // directly, without a real scroll or layout.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");

        // Reports row 0 as the first visible row of 10 and then the idle state, which makes the
        // fragment ask for the older page. The one remaining message is prepended: "Hi Anna :)"
        // becomes row 0 and "Note 8" moves to row 10.
        scroll.onScroll(list, 0, 5, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("older page", () -> list.getAdapter().getCount() == 11);
        assertEquals("Hi Anna :)", item(list, 0).getContent());
        assertEquals("Note 8", item(list, 10).getContent());
    }

    /**
     * Waits until exactly count messages of anna are stored, closing each cursor after it is
     * polled, and only then clears the active network. This way the next opening reads a complete
     * table instead of one that is still being written.
     */
    private static void goOfflineWithStoredMessages(int count) {
        waitUntil("stored messages", () -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DefaultProvider.MESSAGES_URI,
                    null, "AccountName = ?", new String[]{"anna"}, null)) {
                return c.getCount() == count;
            }
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineTheMessagesAreReadFromTheDatabase() {
        Intent intent = chatIntent(0);
        // The first opening is online, so it fetches the three messages from the server and stores
        // them.
        messages(openChat(intent), 3);
        goOfflineWithStoredMessages(3);
        // The same intent opened again finds no network and lists the stored rows.
        ListView list = messages(openChat(intent), 3);
        assertTrue(list.getAdapter() instanceof ChatCursorAdapter);
        assertEquals("Hi Anna :)", text(list, 0).getText().toString());
        // the stored unread message offers no "Seen" while offline
        assertEquals("Fine, thanks ;)", text(list, 2).getText().toString());
        assertEquals(View.GONE, longPress(list, 2).findViewById(R.id.mopd_tv_seen).getVisibility());
    }

    @Test
    public void aManWritingFirstGetsTheMembershipDialog() throws Exception {
        Intent login = logIn("tomas", "tomas123");
        // Member id 3 is stored before the main screen starts. After that the screen opens a chat
        // with greta by itself, without a click, and the next wait relies on this.
        ComplexPreferences.getDefaultComplexPreferences(RuntimeEnvironment.getApplication()).putLong("key_member_id", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        waitUntil("chat with greta", () -> nextStarted(main, ChatActivity.class) != null);
        ChatActivity chat = openChat(nextStarted(main, ChatActivity.class));
        // The chat with greta is empty. The code then waits for the progress bar to hide, so that
        // the first page request has finished before the send.
        messages(chat, 0);
        waitUntil("first page", () -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        ((TextView) chat.findViewById(R.id.etMessage_ChatFragment)).setText("Hi Greta");
        chat.findViewById(R.id.ibtnSend_ChatFragment).performClick();
        // The dialog fragment is added under an empty tag, so it can only be found with "".
        waitUntil("membership dialog", () -> chat.getFragmentManager().findFragmentByTag("") instanceof MembershipDialogFragment);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = chat.getFragmentManager().findFragmentByTag("").getView();
        assertEquals("Members without membership can't write first. Buy membership to write to this member.", ((TextView) dialog.findViewById(R.id.tvConfirm_MembershipDialogFragment)).getText().toString());
        assertEquals("Buy membership", ((TextView) dialog.findViewById(R.id.btnConfirm_MembershipFragmentDialog)).getText().toString());
        // The refused letter must not reach greta's side of the conversation either.
        assertFalse(stub("/inbox/view/?session_id=" + session("greta", "greta123") + "&m_id=2&cur_page=1").contains("Hi Greta"));
    }

    @Test
    public void aHiddenMessageShowsTheNoticeAndTheNameOrAvatarOpensTheProfile() {
        Intent intent = chatIntent(1);
        ChatActivity chat = openChat(intent);
        ListView list = messages(chat, 2);
        assertEquals("jonas", item(list, 1).getLogin());
        String notice = "This message is hidden for unpaid members. Buy membership to read it.\n\nBuy membership";
        // Jonas's message shows the hidden notice instead of its content, followed by a blank line
        // and the button text.
        assertEquals(notice, text(list, 1).getText().toString());

        // The avatar on row 0 leaves the chat in place, while the avatar on jonas's row swaps in
        // his profile.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivAvatar).performClick();
        assertTrue(shown(chat) instanceof ChatFragment);
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivAvatar).performClick();
        assertTrue(shown(chat) instanceof ProfileFragment);

        // Going offline after the two rows are stored means the second opening renders the same
        // notice from the database.
        goOfflineWithStoredMessages(2);
        ChatActivity again = openChat(intent);
        ListView stored = messages(again, 2);
        assertTrue(stored.getAdapter() instanceof ChatCursorAdapter);
        assertEquals(notice, text(stored, 1).getText().toString());
        // The top bar opens the profile, and its write button brings back a chat fragment that
        // loads the two rows again and shows jonas as the name.
        again.findViewById(R.id.llToBar_ChatFragment).performClick();
        assertTrue(shown(again) instanceof ProfileFragment);
        again.findViewById(R.id.btnWriteMessage_ProfileFragment).performClick();
        assertTrue(shown(again) instanceof ChatFragment);
        messages(again, 2);
        assertEquals("jonas", ((TextView) again.findViewById(R.id.tvName_ChatFragment)).getText().toString());
    }
}
