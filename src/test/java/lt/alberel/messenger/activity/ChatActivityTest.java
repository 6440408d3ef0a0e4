/*
 * Drives the app from login through the chat tab into one conversation. It checks the header and
 * the messages loaded from the stub server, then sends a text and checks that the server holds it.
 * Message rows are read from the list adapter as User objects.
 */
package lt.alberel.messenger.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.pxm.R;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestBase {

    private static String content(ListView list, int position) {
        return ((User) list.getAdapter().getItem(position)).getContent();
    }

    @Test
    public void tappedConversationShowsItsMessagesAndSendsText() throws Exception {
        MainActivity main = openMain("anna", "anna123");
        main.findViewById(R.id.llChatTab_MainActivity).performClick();
        // Idles the main looper so the tab switch is handled before the conversation list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView conversations = main.findViewById(R.id.lvConversations);
        // Waiting on the count covers the asynchronous load of the three conversations the stub
        // holds for this user.
        waitUntil("conversations", () -> conversations.getAdapter().getCount() == 3);
        shadowOf(conversations).performItemClick(0);

        // The item click only records the ChatActivity intent, so the test builds the activity
        // from that recorded intent itself.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(main, ChatActivity.class)).setup().get();
        ListView messages = chat.findViewById(R.id.lvMessages);
        waitUntil("messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 3);
        assertEquals("tomas", ((TextView) chat.findViewById(R.id.tvName_ChatFragment)).getText().toString());
        assertEquals("Online", ((TextView) chat.findViewById(R.id.tvActive_ChatFragment)).getText().toString());
        assertEquals("Hi Anna :)", content(messages, 0));
        assertEquals("Fine, thanks ;)", content(messages, 2));

        TextView input = chat.findViewById(R.id.etMessage_ChatFragment);
        input.setText("See you at six");
        chat.findViewById(R.id.ibtnSend_ChatFragment).performClick();
        // The sent text shows as a fourth row only after the send call completes.
        waitUntil("sent message", () -> messages.getAdapter().getCount() == 4);
        assertEquals("See you at six", content(messages, 3));
        assertEquals("", input.getText().toString());
        String tomas = session("tomas", "tomas123");
        // Reads the conversation through the other member's own session, to confirm the message
        // reached the server and not just the local list.
        assertTrue(stub("/inbox/view/?session_id=" + tomas + "&m_id=1&cur_page=1").contains("See you at six"));
    }
}
