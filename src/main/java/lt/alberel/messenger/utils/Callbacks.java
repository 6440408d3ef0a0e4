/*
 * Declares the listener interfaces that asynchronous operations report back through, one nested
 * interface per operation. Most pair a success method, often taking the parsed response model,
 * with an error method taking a message; many error methods add an isSessionError flag so a
 * session failure can be told apart from other errors. The outer class is abstract and has no
 * fields or methods, so it serves only as a namespace, and a caller implements whichever nested
 * interface it needs.
 */
package lt.alberel.messenger.utils;

import android.net.Uri;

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

/**
 * Collection of callback interfaces
 */
abstract public class Callbacks {
    /**
     * Unlike the others it has no success and error split: a single method receives the selfChange
     * flag and the Uri concerned.
     */
    public interface OnDatabaseUpdate {
        void dataChanged(boolean selfChange, Uri uri);

    }

    /**
     * Login's error method takes only a message, with no session flag, unlike most of the network
     * result interfaces here.
     */
    public interface Login {
        void OnLoginSuccess(LoginResponse loginResponse);

        void OnLoginError(String error);
    }

    public interface GetFriends {
        void OnGetFriendsSuccess(GetFriendsResponse getFriendsResponse);

        void OnGetFriendsError(String error, boolean isSessionError);
    }

    /**
     * GetNearby reuses the GetFriends method names. OnGetFriendsError has the same signature in
     * both, so a class implementing both interfaces gets one shared error handler, while the two
     * success methods become overloads told apart only by parameter type.
     */
    public interface GetNearby {
        void OnGetFriendsSuccess(GetNearbyResponse getNearbyResponse);

        void OnGetFriendsError(String error, boolean isSessionError);
    }

    /**
     * Delivers the same GetFriendsResponse type as GetFriends but through separately named
     * methods, so one class can implement both and still tell the results apart.
     */
    public interface GetFriendsOnline {
        void OnGetFriendsOnlineSuccess(GetFriendsResponse getFriendsOnlineResponse);

        void OnGetFriendsOnlineError(String error, boolean isSessionError);
    }

    public interface GetConversations {
        void OnGetConversationsSuccess(GetConversationsResponse getConversationsResponse);

        void OnGetConversationsError(String error, boolean isSessionError);
    }

    public interface SearchUsers {
        void OnSearchUsersSuccess(SearchUserResponse searchUserResponse);

        void OnSearchUsersError(String error, boolean isSessionError);
    }

    /**
     * RestorePassword, GetStrings, GetSmiles, Logout and RefreshConfig all succeed with no
     * payload, and their error side is a plain message with no session flag.
     */
    public interface RestorePassword {
        void OnRestorePasswordSuccess();

        void OnRestorePasswordError(String message);
    }

    public interface GetStrings {
        void OnGetStringsSuccess();

        void OnGetStringsError(String message);
    }

    public interface GetCountries {
        void OnGetCountriesSuccess(GetCountryResponse getCountriesResponse);

        void OnGetCountriesError(String message);
    }

    public interface GetCities {
        void OnGetCitiesSuccess(GetCityResponse getCitiesResponse);

        void OnGetCitiesError(String message);
    }

    /**
     * Success hands back the email and password strings. Failure delivers a HashMap of string
     * pairs instead of one message, so it can hold several entries at once.
     */
    public interface Register {
        void OnRegisterSuccess(String email, String password);

        void OnRegisterError(HashMap<String, String> map);
    }

    public interface GetMessages {
        void GetMessagesSuccess(GetMessagesResponse getMessagesResponse);

        void GetMessagesError(String error, boolean isSessionError);
    }

    public interface GetMemberInfo {
        void GetMemberInfoSuccess(GetMemberInfoResponse getMemberInfoResponse);

        void GetMemberInfoError(String error, boolean isSessionError);
    }

    public interface AddFriend {
        void AddFriendSuccess();

        void AddFriendError(String error, boolean isSessionError);
    }

    public interface GetSmiles {
        void GetSmilesSuccess();

        void GetSmilesError(String error);
    }

    public interface SendMessage {
        void SendMessageSuccess(SendMessageResponse sendMessageResponse);

        /**
         * Adds a third flag, isMessageToSameUser, beside the session flag, so a listener can
         * handle that case separately from other send errors.
         */
        void SendMessageError(String error, boolean isSessionError, boolean isMessageToSameUser);
    }

    public interface Logout {
        void LogoutSuccess();

        void LogoutError(String error);
    }

    public interface RefreshConfig {
        void RefreshConfigSuccess();

        void RefreshConfigError(String error);
    }

    public interface GetMessage {
        void GetMessageSuccess(GetMessageResponse getMessageResponse);

        void GetMessageError(String error, boolean isSessionError);
    }

    /**
     * Returns the same GetMessagesResponse type as GetMessages under different method names, so
     * one class can implement both.
     */
    public interface RefreshMessages {
        void RefreshMessageSuccess(GetMessagesResponse refreshMessagesResponse);

        void RefreshMessagesError(String error, boolean isSessionError);
    }

    public interface DeleteMessages {
        void deleteMessagesSuccess(BasicResponse basicResponse);

        void deleteMessageError(String error, boolean isSessionError);
    }

    public interface MarkReadMessage {
        void markReadMessageMessageSuccess(MarkReadMessageResponse markReadMessageResponse);

        void markReadMessageMessageError(String error, boolean isSessionError);
    }

    /**
     * Upload errors carry only a message, with no session flag.
     */
    public interface FileUpload {
        void FileUploadSuccess(FileUploadResponse fileUploadResponse);

        void FileUploadError(String error);
    }

    /**
     * Carries only the message ID; the caller fetches whatever else it needs.
     */
    public interface Push {

        void PushReceived(long msgId);
    }

    public interface DropDownViewItemSelect {

        void OnDropDownViewItemSelect(long id);
    }

    /**
     * msgId is a boxed Long and may be null.
     */
    public interface SmiledTextViewLongClick {

        /**
         * The message text and attachment come first as strings, followed by the id, the type and
         * the sender id.
         */
        void onSmiledTextViewLongClick(String currentMessage,String currentAttachment, Long msgId,int type,int senderId );
    }


    public interface AvatarViewClick {

        void onAvatarViewClick(long currentUserId );
    }

}
