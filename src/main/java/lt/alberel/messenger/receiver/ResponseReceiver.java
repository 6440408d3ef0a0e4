/*
 * Turns result broadcasts for network requests into calls on one typed callback. Each instance is
 * built with a single Callbacks listener, stored in the matching field while the other 22 stay
 * null. It is registered for one request action plus the shared error action. onReceive picks a
 * branch by the intent's action, reads the response object or strings from extras and calls the
 * success method. An error broadcast instead names the failed request in an extra and goes through
 * handleErrorAction to the matching error method. A branch whose callback is null does nothing, so
 * a receiver only reacts to results for the listener it was built with.
 */
package lt.alberel.messenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;

import lt.alberel.messenger.model.BasicResponse;
import lt.alberel.messenger.model.FileUploadResponse;
import lt.alberel.messenger.model.GetCityResponse;
import lt.alberel.messenger.model.GetConversationsResponse;
import lt.alberel.messenger.model.GetCountryResponse;
import lt.alberel.messenger.model.GetFriendsResponse;
import lt.alberel.messenger.model.GetMemberInfoResponse;
import lt.alberel.messenger.model.GetMessageResponse;
import lt.alberel.messenger.model.GetMessagesResponse;
import lt.alberel.messenger.model.GetNearbyResponse;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.MarkReadMessageResponse;
import lt.alberel.messenger.model.SearchUserResponse;
import lt.alberel.messenger.model.SendMessageResponse;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.Logger;

public class ResponseReceiver extends BroadcastReceiver {
    /**
     * These strings serve as broadcast actions and, on the error path, as the value of key_action
     * that handleErrorAction compares against; a branch fires only on an exact match.
     */
    public static final String ACTION_LOGIN = "action.login";
    public static final String ACTION_SEARCH_USERS = "action.search_users";
    public static final String ACTION_GET_FRIENDS = "action.get_friends";
    public static final String ACTION_GET_NEARBY = "action.get_nearby";
    public static final String ACTION_GET_FRIENDS_ONLINE = "action.get_friends_online";
    public static final String ACTION_GET_CONVERSATIONS = "action.get_conversations";
    public static final String ACTION_RESTORE_PASSWORD = "action.restore_password";
    public static final String ACTION_GET_STRINGS = "action.get_strings";
    public static final String ACTION_GET_COUNTRIES = "action.get_countries";
    public static final String ACTION_GET_CITIES = "action.get_cities";
    public static final String ACTION_REGISTER = "action.register";
    public static final String ACTION_GET_MESSAGES = "action.get_messages";
    public static final String ACTION_GET_MEMBER_INFO = "action.get_member_info";
    public static final String ACTION_ADD_FRIEND = "action.add_friend";
    public static final String ACTION_GET_SMILES = "action.get_smiles";
    public static final String ACTION_SEND_MESSAGE = "action.send_message";
    public static final String ACTION_FILE_UPLOAD = "action.file_upload";
    public static final String ACTION_REFRESH_CONFIG = "action.refresh_config";
    /**
     * register adds this to every filter, so each receiver also hears failures for whatever
     * request it waits for.
     */
    public static final String ACTION_ERROR = "action.error";
    public static final String ACTION_LOGOUT = "action.logout";
    public static final String ACTION_GET_MESSAGE = "action.get_message";
    public static final String ACTION_REFRESH_MESSAGES = "action.refreh_messages";
    public static final String LOAD_FROM_DATABASE = "load_from_database";
    public static final String ACTION_DELETE_MESSAGES = "action.delete_messages";
    public static final String ACTION_MARK_READ_MESSAGE = "action.mark_read_message";

    /**
     * Only one of these fields is set per instance, by the constructor that was used; the rest
     * stay null, and their branches in onReceive and handleErrorAction do nothing.
     */
    private Callbacks.Login mLoginCallback;
    private Callbacks.SearchUsers mSearchUserCallback;
    private Callbacks.GetFriends mGetFriendsCallback;
    private Callbacks.GetNearby mGetNearby;
    private Callbacks.GetFriendsOnline mGetFriendsOnlineCallback;
    private Callbacks.GetConversations mGetConversationsCallback;
    private Callbacks.RestorePassword mRestorePasswordCallback;
    private Callbacks.GetStrings mGetStringsCallback;
    private Callbacks.GetCountries mGetCountriesCallback;
    private Callbacks.GetCities mGetCitiesCallback;
    private Callbacks.Register mRegisterCallback;
    private Callbacks.GetMessages mGetMessagesCallback;
    private Callbacks.GetMemberInfo mGetMemberInfoCallback;
    private Callbacks.AddFriend mAddFriendCallback;
    private Callbacks.GetSmiles mGetSmilesCallback;
    private Callbacks.SendMessage mSendMessageCallback;
    private Callbacks.FileUpload mFileUploadCallback;
    private Callbacks.RefreshConfig mRefreshConfigCallback;
    private Callbacks.Logout mLogoutCallback;
    private Callbacks.GetMessage mGetMessageCallback;
    private Callbacks.RefreshMessages mRefreshMessagesCallback;
    private Callbacks.DeleteMessages mDeleteMessagesCallback;
    private Callbacks.MarkReadMessage mMarkReadMessagesCallback;

    /**
     * Each overload stores its argument in the field of the same callback type. Java picks the
     * overload from the argument's static type, so an object implementing several Callbacks
     * interfaces needs a cast to choose one.
     */
    public ResponseReceiver(Callbacks.Login callback) {
        this.mLoginCallback = callback;
    }

    public ResponseReceiver(Callbacks.SearchUsers callback) {
        this.mSearchUserCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetFriends callback) {
        this.mGetFriendsCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetNearby callback) {
        this.mGetNearby = callback;
    }

    public ResponseReceiver(Callbacks.GetConversations callback) {
        this.mGetConversationsCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetFriendsOnline callback) {
        this.mGetFriendsOnlineCallback = callback;
    }

    public ResponseReceiver(Callbacks.RestorePassword callback) {
        this.mRestorePasswordCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetStrings callback) {
        this.mGetStringsCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetCountries callback) {
        this.mGetCountriesCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetCities callback) {
        this.mGetCitiesCallback = callback;
    }

    public ResponseReceiver(Callbacks.Register callback) {
        this.mRegisterCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetMessages callback) {
        this.mGetMessagesCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetMemberInfo callback) {
        this.mGetMemberInfoCallback = callback;
    }

    public ResponseReceiver(Callbacks.AddFriend callback) {
        this.mAddFriendCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetSmiles callback) {
        this.mGetSmilesCallback = callback;
    }

    public ResponseReceiver(Callbacks.SendMessage callback) {
        this.mSendMessageCallback = callback;
    }

    public ResponseReceiver(Callbacks.FileUpload callback) {
        this.mFileUploadCallback = callback;
    }

    public ResponseReceiver(Callbacks.RefreshConfig callback) {
        this.mRefreshConfigCallback = callback;
    }

    public ResponseReceiver(Callbacks.Logout callback) {
        this.mLogoutCallback = callback;
    }

    public ResponseReceiver(Callbacks.GetMessage callback) {
        this.mGetMessageCallback = callback;
    }

    public ResponseReceiver(Callbacks.RefreshMessages callback) {
        this.mRefreshMessagesCallback = callback;
    }

    public ResponseReceiver(Callbacks.DeleteMessages callback) {
        this.mDeleteMessagesCallback = callback;
    }

    public ResponseReceiver(Callbacks.MarkReadMessage callback) {
        this.mMarkReadMessagesCallback = callback;
    }

    /**
     * Listens for the given request action and for ACTION_ERROR. From Android 13 (TIRAMISU) the
     * receiver is registered as not exported, so broadcasts from other apps cannot reach it; older
     * versions use the two-argument call.
     */
    public void register(Context context, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        filter.addAction(ACTION_ERROR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    /**
     * Call this on a context that registered this receiver; the platform throws
     * IllegalArgumentException for a receiver that is not registered, as on a second unregister.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            // Logs the incoming action and the nearby callback field for every broadcast, error
            // broadcasts included.
            Logger.e("onReceive : " + intent.getAction());
            Logger.e("mGetNearby: " + mGetNearby);
        }

        // Every action string is distinct, so at most one branch runs per broadcast. A success
        // branch casts the Serializable extra to the expected response type, so the sender must
        // put an object of that type under the key or a ClassCastException is thrown. A missing
        // extra reaches the callback as null.
        if (intent.getAction().equals(ACTION_LOGIN)) {
            if (mLoginCallback != null) {
                LoginResponse resp = (LoginResponse) intent.getSerializableExtra("key_login_response");
                mLoginCallback.OnLoginSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_SEARCH_USERS)) {
            if (mSearchUserCallback != null) {
                SearchUserResponse resp = (SearchUserResponse) intent.getSerializableExtra("key_search_user_response");
                mSearchUserCallback.OnSearchUsersSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_FRIENDS)) {
            if (mGetFriendsCallback != null) {
                GetFriendsResponse resp = (GetFriendsResponse) intent.getSerializableExtra("key_get_friends_response");
                mGetFriendsCallback.OnGetFriendsSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_NEARBY)) {
            // The nearby result is read from key_get_friends_response, the same extra key the
            // friends branches use, and delivered through OnGetFriendsSuccess of the GetNearby
            // callback.
            if (mGetNearby != null) {
                Logger.e("Action : action.get_nearby");
                GetNearbyResponse resp = (GetNearbyResponse) intent.getSerializableExtra("key_get_friends_response");
                mGetNearby.OnGetFriendsSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_FRIENDS_ONLINE)) {
            // Online friends arrive as a GetFriendsResponse under the shared friends key; only the
            // action string tells them apart from a full friends list.
            if (mGetFriendsOnlineCallback != null) {
                GetFriendsResponse resp = (GetFriendsResponse) intent.getSerializableExtra("key_get_friends_response");
                mGetFriendsOnlineCallback.OnGetFriendsOnlineSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_CONVERSATIONS)) {
            if (mGetConversationsCallback != null) {
                GetConversationsResponse resp = (GetConversationsResponse) intent.getSerializableExtra("key_get_conversations_response");
                mGetConversationsCallback.OnGetConversationsSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_RESTORE_PASSWORD)) {
            // This branch and the strings, add-friend, smiles, refresh-config and logout branches
            // read no extras and just notify the callback.
            if (mRestorePasswordCallback != null) {
                mRestorePasswordCallback.OnRestorePasswordSuccess();
            }
        } else if (intent.getAction().equals(ACTION_GET_STRINGS)) {
            if (mGetStringsCallback != null) {
                mGetStringsCallback.OnGetStringsSuccess();
            }
        } else if (intent.getAction().equals(ACTION_GET_COUNTRIES)) {
            if (mGetCountriesCallback != null) {
                GetCountryResponse resp = (GetCountryResponse) intent.getSerializableExtra("key_get_countries_response");
                mGetCountriesCallback.OnGetCountriesSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_CITIES)) {
            if (mGetCitiesCallback != null) {
                GetCityResponse resp = (GetCityResponse) intent.getSerializableExtra("key_get_cities_response");
                mGetCitiesCallback.OnGetCitiesSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_REGISTER)) {
            // Registration success hands back the username and password extras as plain strings;
            // either one is null if the sender left it out.
            if (mRegisterCallback != null) {
                String username = intent.getStringExtra("key_username");
                String password = intent.getStringExtra("key_password");
                mRegisterCallback.OnRegisterSuccess(username, password);
            }
        } else if (intent.getAction().equals(ACTION_GET_MESSAGES)) {
            if (mGetMessagesCallback != null) {
                GetMessagesResponse resp = (GetMessagesResponse) intent.getSerializableExtra("key_get_messages_response");
                mGetMessagesCallback.GetMessagesSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_GET_MEMBER_INFO)) {
            if (mGetMemberInfoCallback != null) {
                GetMemberInfoResponse resp = (GetMemberInfoResponse) intent.getSerializableExtra("key_get_member_info_response");
                mGetMemberInfoCallback.GetMemberInfoSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_ADD_FRIEND)) {
            if (mAddFriendCallback != null) {
                mAddFriendCallback.AddFriendSuccess();
            }
        } else if (intent.getAction().equals(ACTION_GET_SMILES)) {
            if (mGetSmilesCallback != null) {
                mGetSmilesCallback.GetSmilesSuccess();
            }
        } else if (intent.getAction().equals(ACTION_SEND_MESSAGE)) {
            if (mSendMessageCallback != null) {
                SendMessageResponse resp = (SendMessageResponse) intent.getSerializableExtra("key_send_message_response");
                mSendMessageCallback.SendMessageSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_FILE_UPLOAD)) {
            if (mFileUploadCallback != null) {
                FileUploadResponse resp = (FileUploadResponse) intent.getSerializableExtra("key_file_upload_response");
                mFileUploadCallback.FileUploadSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_REFRESH_CONFIG)) {
            if (mRefreshConfigCallback != null) {
                mRefreshConfigCallback.RefreshConfigSuccess();
            }
        } else if (intent.getAction().equals(ACTION_LOGOUT)) {
            if (mLogoutCallback != null) {
                mLogoutCallback.LogoutSuccess();
            }
        } else if (intent.getAction().equals(ACTION_GET_MESSAGE)) {
            if (mGetMessageCallback != null) {
                GetMessageResponse resp = (GetMessageResponse) intent.getSerializableExtra("key_get_message_response");
                mGetMessageCallback.GetMessageSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_REFRESH_MESSAGES)) {
            // Refresh results reuse key_get_messages_response and GetMessagesResponse from the
            // get-messages branch; only the action routes them to RefreshMessageSuccess.
            if (mRefreshMessagesCallback != null) {
                GetMessagesResponse resp = (GetMessagesResponse) intent.getSerializableExtra("key_get_messages_response");
                mRefreshMessagesCallback.RefreshMessageSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_DELETE_MESSAGES)) {
            if (mDeleteMessagesCallback != null) {
                // Delete results are read as the generic BasicResponse under
                // key_delete_messages_response.
                BasicResponse resp = (BasicResponse) intent.getSerializableExtra("key_delete_messages_response");
                mDeleteMessagesCallback.deleteMessagesSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_MARK_READ_MESSAGE)) {
            if (mMarkReadMessagesCallback != null) {
                Logger.e("call mark messages");
                MarkReadMessageResponse resp = (MarkReadMessageResponse) intent.getSerializableExtra("key_mark_read_message_response");
                mMarkReadMessagesCallback.markReadMessageMessageSuccess(resp);
            }
        } else if (intent.getAction().equals(ACTION_ERROR)) {
            String action = intent.getStringExtra("key_action");
            Logger.e("ResponseReceiver - action error " + action);
            // An extra that is not a HashMap throws ClassCastException here; the value types are
            // only checked when a value is later read as a String.
            HashMap<String, String> error_message = (HashMap<String, String>) intent.getSerializableExtra("key_error_message");
            boolean isMemberShipDialog = intent.hasExtra("key_show_membership_dialog");
            boolean isSessionError = intent.getBooleanExtra("isSessionErro", false);
            handleErrorAction(error_message, action, isMemberShipDialog, isSessionError);
        }

    }

    /**
     * Picks a readable message, then routes it to the error method of the callback that matches
     * the failed action. The message defaults to Error and is replaced by the key_request_errors
     * entry when the map has that key. For example, the map {key_request_errors=Invalid password}
     * with action action.login calls OnLoginError("Invalid password"), while an empty map gives
     * OnLoginError("Error"). If the key is present with a null value, null is passed on.
     */
    private void handleErrorAction(HashMap<String, String> error_message, String action, boolean isMembershipDialog, boolean isSessionError) {
        String message = "Error";
        if (error_message.containsKey("key_request_errors")) {
            message = error_message.get("key_request_errors");
        }

        // The action comes from the broadcast, not from this instance. An error for a request
        // whose callback field is null is dropped without notice, and an unknown action matches no
        // branch and is dropped as well.
        if (action.equals(ACTION_LOGIN)) {
            if (mLoginCallback != null) {
                mLoginCallback.OnLoginError(message);
            }
        } else if (action.equals(ACTION_SEARCH_USERS)) {
            if (mSearchUserCallback != null) {
                mSearchUserCallback.OnSearchUsersError(message, isSessionError);
            }
        } else if (action.equals(ACTION_GET_FRIENDS) && mGetFriendsCallback != null) {
            mGetFriendsCallback.OnGetFriendsError(message, isSessionError);
        } else if (action.equals(ACTION_GET_NEARBY)) {
            if (mGetNearby != null) {
                mGetNearby.OnGetFriendsError(message, isSessionError);
            }
        } else if (action.equals(ACTION_GET_FRIENDS_ONLINE)) {
            if (mGetFriendsOnlineCallback != null) {
                mGetFriendsOnlineCallback.OnGetFriendsOnlineError(message, isSessionError);
            }
        } else if (action.equals(ACTION_GET_CONVERSATIONS)) {
            if (mGetConversationsCallback != null) {
                mGetConversationsCallback.OnGetConversationsError(message, isSessionError);
            }
        } else if (action.equals(ACTION_RESTORE_PASSWORD)) {
            // Like login, this and the strings, countries, cities, smiles, file-upload,
            // refresh-config and logout errors get only the message; the session flag is not
            // forwarded to them.
            if (mRestorePasswordCallback != null) {
                mRestorePasswordCallback.OnRestorePasswordError(message);
            }
        } else if (action.equals(ACTION_GET_STRINGS)) {
            if (mGetStringsCallback != null) {
                mGetStringsCallback.OnGetStringsError(message);
            }
        } else if (action.equals(ACTION_GET_COUNTRIES)) {
            if (mGetCountriesCallback != null) {
                mGetCountriesCallback.OnGetCountriesError(message);
            }
        } else if (action.equals(ACTION_GET_CITIES)) {
            if (mGetCitiesCallback != null) {
                mGetCitiesCallback.OnGetCitiesError(message);
            }
        } else if (action.equals(ACTION_REGISTER)) {
            // Registration errors receive the whole error map rather than the single message, so
            // the listener can read entries besides key_request_errors.
            if (mRegisterCallback != null) {
                mRegisterCallback.OnRegisterError(error_message);
            }
        } else if (action.equals(ACTION_GET_MESSAGES)) {
            if (mGetMessagesCallback != null) {
                mGetMessagesCallback.GetMessagesError(message, isSessionError);
            }
        } else if (action.equals(ACTION_GET_MEMBER_INFO)) {
            if (mGetMemberInfoCallback != null) {
                mGetMemberInfoCallback.GetMemberInfoError(message, isSessionError);
            }
        } else if (action.equals(ACTION_ADD_FRIEND)) {
            if (mAddFriendCallback != null) {
                mAddFriendCallback.AddFriendError(message, isSessionError);
            }
        } else if (action.equals(ACTION_GET_SMILES)) {
            if (mGetSmilesCallback != null) {
                mGetSmilesCallback.GetSmilesError(message);
            }
        } else if (action.equals(ACTION_SEND_MESSAGE)) {
            // Only the send-message error receives the membership-dialog flag, along with the
            // session flag.
            if (mSendMessageCallback != null) {
                mSendMessageCallback.SendMessageError(message, isMembershipDialog, isSessionError);
            }
        } else if (action.equals(ACTION_FILE_UPLOAD)) {
            if (mFileUploadCallback != null) {
                mFileUploadCallback.FileUploadError(message);
            }
        } else if (action.equals(ACTION_REFRESH_CONFIG)) {
            if (mRefreshConfigCallback != null) {
                mRefreshConfigCallback.RefreshConfigError(message);
            }
        } else if (action.equals(ACTION_LOGOUT)) {
            if (mLogoutCallback != null) {
                mLogoutCallback.LogoutError(message);
            }
        } else if (action.equals(ACTION_GET_MESSAGE)) {
            if (mGetMessageCallback != null) {
                mGetMessageCallback.GetMessageError(message, isSessionError);
            }
        } else if (action.equals(ACTION_REFRESH_MESSAGES)) {
            if (mRefreshMessagesCallback != null) {
                mRefreshMessagesCallback.RefreshMessagesError(message, isSessionError);
            }
        } else if (action.equals(ACTION_DELETE_MESSAGES)) {
            if (mDeleteMessagesCallback != null) {
                // Delete and mark-read errors follow the same message-plus-session-flag pattern as
                // the other request errors.
                mDeleteMessagesCallback.deleteMessageError(message, isSessionError);
            }
        } else if (action.equals(ACTION_MARK_READ_MESSAGE)) {
            if (mMarkReadMessagesCallback != null) {
                mMarkReadMessagesCallback.markReadMessageMessageError(message, isSessionError);
            }
        }
    }
}
