/*
 * Tests the push message service end to end on AppTestBase. The first test logs anna in, runs the
 * registration service and waits until the server holds the saved token. Greta then sends a real
 * message through the server API, and its push refreshes the list, sets the badge and posts a
 * notification. Opening that notification leads through login and main screen to a chat with
 * greta. The second test calls onMessageReceived directly, with preferences set by hand, to show
 * when a notification is skipped and how two senders merge into one summary.
 */
package lt.alberel.messenger.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.pxm.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.activity.LoginActivity;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.fragment.ChatFragment;
import lt.alberel.messenger.fragment.ConversationsFragment;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.SharedPreffs;
import lt.alberel.messenger.widget.StyledEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlberelGcmListenerServiceTest extends AppTestBase {

    /**
     * Parses the text that stub gives for a server path as a JSON object; the test uses it to act
     * as another user.
     */
    private JsonObject get(String path) throws Exception {
        return JsonParser.parseString(stub(path)).getAsJsonObject();
    }

    /**
     * Builds a new_message data push with every value as a string; member_id is the sender and
     * target_id the recipient, as the tests pair greta with 3 and anna with 1.
     */
    private static RemoteMessage push(String username, String content, long messageId, int memberId, int targetId, int totalUnread) {
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "new_message");
        data.put("username", username);
        data.put("content", content);
        data.put("message_id", String.valueOf(messageId));
        data.put("member_id", String.valueOf(memberId));
        data.put("target_id", String.valueOf(targetId));
        data.put("total_unread", String.valueOf(totalUnread));
        return new RemoteMessage("push", data, null);
    }

    /**
     * Every notification posted so far, as recorded by Robolectric's NotificationManager shadow.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tokenIsSentAndPushRefreshesListAndItsNotificationOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service keeps static state between pushes, so it is reset first to keep pushes from
        // other tests out of this notification.
        AlberelGcmListenerService.resetNewMessages();
        MainActivity main = openMain("anna", "anna123");

        // Logging in started the registration IntentService; the test takes it from the queue and
        // runs it by hand below.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Removing member 1's token makes the wait below succeed only once the service has sent a
        // token matching the saved one, since until then tokens.get(1) is null and equals fails.
        Map<Integer, String> tokens = ReflectionHelpers.getField(server, "tokens");
        tokens.remove(1);
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitUntil("token sent", () -> SharedPreffs.loadFcmToken(app).equals(tokens.get(1)));

        ListView list = main.findViewById(R.id.lvConversations);
        waitUntil("conversations", () -> list.getAdapter().getCount() == 3);
        // Greta logs in and sends the message through the server, so the list refresh finds it and
        // the push can carry its real Message_ID.
        String session = get("/auth/login/?username=greta&password=greta123").get("session_id").getAsString();
        String content = "Are you there?";
        long messageId = get("/new_letter/send/?session_id=" + session + "&username=anna&content=" + URLEncoder.encode(content, "UTF-8"))
                .getAsJsonObject("message").get("Message_ID").getAsLong();

        // Push from greta (3) to anna (1), with 4 unread in total.
        Robolectric.buildService(AlberelGcmListenerService.class).create().get().onMessageReceived(push("greta", content, messageId, 3, 1, 4));
        // The list keeps three entries, and the first one now carries the new content.
        waitUntil("refreshed list", () -> list.getAdapter().getCount() == 3 && content.equals(((User) list.getAdapter().getItem(0)).getContent()));
        assertEquals(4, SharedPreffs.loadBadge(app));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The notification text is the sender, a colon, and the content in double quotes.
        assertEquals("greta: \"" + content + "\"", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Drains the activities started so far, so the queue later holds only those started after
        // the notification is opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The notification's content intent opens the login screen first; the login below must
        // then lead on to the chat.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        waitUntil("login screen", () -> login.findViewById(R.id.btnLogin_LoginFragment) != null);
        ((StyledEditText) login.findViewById(R.id.etLogin_LoginFragment)).setText("anna");
        ((StyledEditText) login.findViewById(R.id.etPassword_LoginFragment)).setText("anna123");
        login.findViewById(R.id.btnLogin_LoginFragment).performClick();
        waitUntil("MainActivity", () -> nextStarted(login, MainActivity.class) != null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, nextStarted(login, MainActivity.class)).setup().get();
        // the first login screen, never paused here, may start the main screen once more
        List<Intent> started = new ArrayList<>();
        // Collects every activity started while waiting, since main screens may be queued ahead of
        // the chat.
        waitUntil("chat", () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(intent -> ChatActivity.class.getName().equals(intent.getComponent().getClassName()));
        });
        // The chat was opened for greta's member id 3.
        assertEquals(3, ((User) started.stream().filter(intent -> ChatActivity.class.getName().equals(intent.getComponent().getClassName()))
                .findFirst().get().getSerializableExtra("key_user")).getMemberId());
    }

    @Test
    public void notifiesOnlyThisMemberOutsideTheSendersChatAndSumsUpSeveralSenders() {
        Application app = RuntimeEnvironment.getApplication();
        AlberelGcmListenerService.resetNewMessages();
        // Member 1 is the member on this device, notifications are on, and one smiley, ":)", is
        // known.
        ComplexPreferences preferences = ComplexPreferences.getDefaultComplexPreferences(app);
        preferences.putInt("last_member_id", 1);
        preferences.putBoolean("notifications", true);
        preferences.putObject("key_smiles", new Smiles(new ArrayList<>(Collections.singletonList(
                new SpanPicture(":)", "smile_happy.gif", Pattern.quote(":)"))))));
        // No activity runs in this test, so the fragments' static flags are set directly.
        ConversationsFragment.fragmentActive = false;
        AlberelGcmListenerService service = Robolectric.buildService(AlberelGcmListenerService.class).create().get();

        // Three pushes must not notify: the target is member 2, then notifications are off, then
        // ChatFragment.currMemberId equals the sender's id 3. The first push still stores the
        // badge of 5.
        ChatFragment.currMemberId = -1;
        service.onMessageReceived(push("greta", "Hi", 7, 3, 2, 5));
        assertEquals(5, SharedPreffs.loadBadge(app));
        preferences.putBoolean("notifications", false);
        service.onMessageReceived(push("greta", "Hi", 7, 3, 1, 5));
        preferences.putBoolean("notifications", true);
        ChatFragment.currMemberId = 3;
        service.onMessageReceived(push("greta", "Hi", 7, 3, 1, 5));
        ChatFragment.currMemberId = -1;
        assertEquals(0, notifications().size());
        // The push broadcast for message 7 goes out even though nothing was notified.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.push".equals(i.getAction()) && i.getLongExtra("message_id", 0) == 7));

        // Smiley text is dropped from the notification, so "Hi :)" shows as "Hi ".
        service.onMessageReceived(push("greta", "Hi :)", 7, 3, 1, 5));
        assertEquals("greta: \"Hi \"", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second sender replaces the single notification with one summary counting two messages,
        // listing the senders newest first.
        service.onMessageReceived(push("tomas", "Hello", 8, 2, 1, 6));
        assertEquals(1, notifications().size());
        Notification summary = notifications().get(0);
        assertEquals("2 unread messages", summary.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("from tomas, greta", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The summary's intent carries member id 0 rather than either sender's id.
        assertEquals(0, shadowOf(summary.contentIntent).getSavedIntent().getLongExtra("key_member_id", -1));

        // Worked case: after the two summarized messages, the badge last set to 6 by the push
        // falls to 4.
        AlberelGcmListenerService.resetNewMessages();
        assertEquals(4, SharedPreffs.loadBadge(app));
    }
}
