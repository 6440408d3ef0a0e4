/*
 * Sends real broadcasts under Robolectric to ResponseReceiver instances, each wrapping one
 * Callbacks interface and registered for one action. Every callback call is recorded in calls so
 * order and content can be asserted. A result arrives as an intent named after its action. An
 * error arrives as an "action.error" intent whose key_action extra names the action whose callback
 * must get it. The second test runs an ApiController request with no active network and expects
 * the conversations callback to be told to load from the database.
 */
package lt.alberel.messenger.receiver;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.model.GetConversationsResponse;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.SendMessageResponse;
import lt.alberel.messenger.utils.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponseReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per callback call, in the order the broadcasts were delivered; the first
     * test clears it between its two phases so indexes start at 0.
     */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Under Robolectric, sendBroadcast only queues delivery on the main looper; idling the looper
     * runs the receivers, so the callbacks have run when this returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an error broadcast that carries the failing action, the error map and the session
     * flag under the extra keys these tests use.
     */
    private static Intent error(String action, HashMap<String, String> message, boolean session) {
        return new Intent("action.error").putExtra("key_action", action).putExtra("key_error_message", message)
                .putExtra("isSessionErro", session);
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private Callbacks.GetConversations conversations() {
        return new Callbacks.GetConversations() {
            @Override public void OnGetConversationsSuccess(GetConversationsResponse response) {
                calls.add(response);
            }

            @Override public void OnGetConversationsError(String error, boolean isSessionError) {
                calls.add("conversations error " + error + " " + isSessionError);
            }
        };
    }

    @Test
    public void resultsAndErrorsReachTheCallbackOfTheirAction() {
        new ResponseReceiver(conversations()).register(app, "action.get_conversations");
        new ResponseReceiver(new Callbacks.Login() {
            @Override public void OnLoginSuccess(LoginResponse loginResponse) {
                calls.add("login");
            }

            @Override public void OnLoginError(String error) {
                calls.add("login error " + error);
            }
        }).register(app, "action.login");
        new ResponseReceiver(new Callbacks.Register() {
            @Override public void OnRegisterSuccess(String email, String password) {
                calls.add("register " + email + " " + password);
            }

            @Override public void OnRegisterError(HashMap<String, String> map) {
                calls.add(map);
            }
        }).register(app, "action.register");
        new ResponseReceiver(new Callbacks.SendMessage() {
            // The success path of sending is not checked, so it records nothing.
            @Override public void SendMessageSuccess(SendMessageResponse sendMessageResponse) {
            }

            @Override public void SendMessageError(String error, boolean isMembership, boolean isSessionError) {
                calls.add("send error " + error + " " + isMembership + " " + isSessionError);
            }
        }).register(app, "action.send_message");

        GetConversationsResponse response = new GetConversationsResponse();
        send(new Intent("action.get_conversations").putExtra("key_get_conversations_response", response));
        assertEquals(1, calls.size());
        // Only the messages are compared, not the response object itself.
        assertEquals(response.getMessages(), ((GetConversationsResponse) calls.get(0)).getMessages());
        calls.clear();

        send(new Intent("action.register").putExtra("key_username", "new").putExtra("key_password", "secret"));
        // When the map has key_request_errors, its value is the error string the callback gets.
        send(error("action.login", map("key_request_errors", "ErrorWrongLoginOrPassword"), false));
        // Worked case: a map without key_request_errors reaches the callback as "Error", with the
        // session flag true passed through.
        send(error("action.get_conversations", map("other", "x"), true));
        HashMap<String, String> fields = map("username", "ErrorUsernameTaken");
        // Register errors hand the whole field map to the callback.
        send(error("action.register", fields, false));
        // The membership flag comes from key_show_membership_dialog, separately from the session
        // flag.
        send(error("action.send_message", map("key_request_errors", "ErrorSimpleManMessagesProhibited"), false)
                .putExtra("key_show_membership_dialog", true));
        // Five broadcasts gave five entries in send order, so each error reached only the callback
        // of the action named in it.
        assertEquals(5, calls.size());
        assertEquals("register new secret", calls.get(0));
        assertEquals("login error ErrorWrongLoginOrPassword", calls.get(1));
        assertEquals("conversations error Error true", calls.get(2));
        assertEquals(fields, calls.get(3));
        assertEquals("send error ErrorSimpleManMessagesProhibited true false", calls.get(4));
    }

    @Test
    public void requestWithoutNetworkTellsItsCallbackToLoadFromDatabase() {
        new ResponseReceiver(conversations()).register(app, "action.get_conversations");
        // With no active network info, the device looks offline to the request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ApiController(app, null, AccountManager.get(app), null, null).getConversations(1, 0);
        // Runs what the controller posted to the main looper, so the receiver has called back
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        // The LOAD_FROM_DATABASE marker arrives as the error string, with isSessionError false.
        assertEquals("conversations error " + ResponseReceiver.LOAD_FROM_DATABASE + " false", calls.get(0));
    }
}
