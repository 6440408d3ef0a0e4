/*
 * Wraps each server call of the messenger client: it checks for a network, reads the stored
 * session id, issues the call through the injected API interface and turns each answer into a
 * broadcast intent whose action names the request. Answers with status "error", transport failures
 * and offline calls all end in handleError, which broadcasts "action.error" with translated codes;
 * offline calls use the code "load_from_database" instead. The login handler writes the session
 * id, user name and member id to ComplexPreferences, and most other calls read them from there.
 * When an error code is a session error, handleError logs in again with the password stored in the
 * account, and after that login succeeds restoreAfterSessionError repeats the call recorded in
 * mMethod and mMethodParams. Lists of friends, conversations, messages and smiles are also passed
 * to ProviderHelper tasks for local backup.
 */
package lt.alberel.messenger.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.activity.MainActivity;
import lt.alberel.messenger.model.BasicResponse;
import lt.alberel.messenger.model.ConfigResponse;
import lt.alberel.messenger.model.FileUploadResponse;
import lt.alberel.messenger.model.GetCityResponse;
import lt.alberel.messenger.model.GetConversationsResponse;
import lt.alberel.messenger.model.GetCountryResponse;
import lt.alberel.messenger.model.GetFriendsResponse;
import lt.alberel.messenger.model.GetMemberInfoResponse;
import lt.alberel.messenger.model.GetMessageResponse;
import lt.alberel.messenger.model.GetMessagesResponse;
import lt.alberel.messenger.model.GetNearbyResponse;
import lt.alberel.messenger.model.GetSmileResponse;
import lt.alberel.messenger.model.GetStringsResponse;
import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.MarkReadMessageResponse;
import lt.alberel.messenger.model.SearchUserResponse;
import lt.alberel.messenger.model.SendMessageResponse;
import lt.alberel.messenger.model.Smiles;
import lt.alberel.messenger.model.SpanPicture;
import lt.alberel.messenger.model.Strings;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.ProviderHelper;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.SharedPreffs;
import lt.alberel.messenger.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * One instance keeps mutable state that all of its callbacks share: the last recorded call and its
 * arguments, the ids awaiting deletion and the session-expired flag. Callers should therefore use
 * a single controller per session so that a replay after re-login can find the call that failed.
 */
public class ApiController {
    private final Context mContext;
    private final ApiInterface mApiInterface;
    /**
     * Holds last_session_id, last_logged_in_user, last_member_id, last_login_response, strings,
     * key_smiles and the photo path prefix, and is read for key_endpoint; the login handler is the
     * only writer of the session keys in this class.
     */
    private ComplexPreferences mComplexPreferences;
    /**
     * Set by handleError when a code matches a session error. The login success callbacks read it,
     * reset it and then replay the recorded call; nothing else clears it.
     */
    private boolean mSessionExpired;
    /**
     * Records the call whose answer most recently reached a success callback, including answers
     * whose body reports an error. DEFAULT, the start value, makes restoreAfterSessionError do
     * nothing.
     */
    private Methods mMethod = Methods.DEFAULT;
    /**
     * Arguments of the recorded call, stored in exactly the order in which
     * restoreAfterSessionError casts them back. Each recording replaces the list rather than
     * clearing it.
     */
    private List<Object> mMethodParams = new ArrayList<>();
    /**
     * Ids from the latest deleteMessages request. The success handler removes from local storage
     * whatever ids this field holds when the answer arrives, not the array the callback captured.
     */
    private Long[] mMsgsToDelete;
    private AccountManager mAccountManager;
    /**
     * Translation table used by replaceErrorCodesWithTranslations; while it is null, error codes
     * are broadcast untranslated. A successful getStrings replaces it.
     */
    private Strings mStrings;
    /**
     * Base URL holder that refreshConfig switches to the config host and back.
     */
    private final AlberelEndpoint mEndpoint;
    private ConnectivityManager mConnectivityManager;
    /**
     * Sync account of the current user, set after a successful login or when refreshSession enters
     * offline mode.
     */
    private Account mAccount;

    /**
     * The preferences store and the ConnectivityManager come from the context; the API interface,
     * account manager, strings and endpoint are injected.
     */
    public ApiController(Context context, ApiInterface apiInterface, AccountManager accountManager,
                         Strings strings, AlberelEndpoint endpoint) {
        mContext = context;
        mApiInterface = apiInterface;
        mAccountManager = accountManager;
        mComplexPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mStrings = strings;
        mEndpoint = endpoint;
    }

    /**
     * Sends the credentials together with the stored FCM token, and with saved coordinates when
     * there are any. The saved user, member id and session id are removed first, so until the
     * answer arrives session-based calls send an empty id (getStrings sends null) and
     * refreshSession finds no user.
     */
    public void login(final String username, final String password) {
        mComplexPreferences.remove("last_logged_in_user");
        mComplexPreferences.remove("last_member_id");
        mComplexPreferences.remove("last_session_id");
        // A null result means there is no default network. Only null is tested, not whether the
        // network is connected.
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // -10 marks that no coordinates were saved
        double latitude = -10, longitude = -10;
        // Only the latitude is compared with the sentinel; the longitude is loaded alongside. A
        // saved latitude of 54.7 selects the coordinate variant, while a latitude left at -10
        // selects the variant without coordinates.
        if (SharedPreffs.loadLatitude(mContext) != -10) {
            latitude = SharedPreffs.loadLatitude(mContext);
            longitude = SharedPreffs.loadLongitude(mContext);
        }


        if (activeNetwork != null) {
            if (latitude == -10) {
                Logger.e("Load without coordinates");
                // The overload without coordinates sends the literal platform string "android"
                // where the other variant sends latitude and longitude.
                mApiInterface.login(username, password, SharedPreffs.loadFcmToken(mContext), "android", new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        try {
                            // The new session must be stored before the replay below runs, because
                            // the replayed call reads last_session_id from preferences.
                            handleLoginResponse(username, password, loginResponse);
                            // The flag is only set when handleError saw a session error, so an
                            // ordinary user login never replays anything. It is cleared before the
                            // replay so that an error in the replayed call can set it again.
                            if (mSessionExpired) {
                                mSessionExpired = false;
                                restoreAfterSessionError();
                            }
                        } catch (Exception e) {
                            Logger.d(e.toString());
                        }
                    }


                    @Override
                    public void failure(RetrofitError retrofitError) {
                        try {
                            // A transport failure carries no server codes, so its message is
                            // wrapped under key_request_errors and goes through the same session
                            // and membership checks.
                            handleError(convertErrorCodes(retrofitError.getMessage()), "action.login");
                        } catch (Exception e) {
                            Logger.d(e.toString());
                        }
                    }
                });
            } else {
                Logger.e("Load with coordinates");
                mApiInterface.login(username, password, SharedPreffs.loadFcmToken(mContext), latitude, longitude, new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        try {
                            handleLoginResponse(username, password, loginResponse);
                            if (mSessionExpired) {
                                mSessionExpired = false;
                                restoreAfterSessionError();
                            }
                        } catch (Exception e) {
                            Logger.d(e.toString());
                        }
                    }


                    @Override
                    public void failure(RetrofitError retrofitError) {
                        try {
                            handleError(convertErrorCodes(retrofitError.getMessage()),
                                    "action.login");
                        } catch (Exception e) {
                            Logger.d(e.toString());
                        }
                    }
                });
            }
        } else {
            // No broadcast is sent in this case, so a screen waiting for action.login or
            // action.error gets no answer and only the toast is shown.
            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-login path used by handleError. Online, it reads the password of the account named after
     * the last user and calls login, which clears that user name again before the request. If no
     * matching account exists nothing happens, and mSessionExpired stays set.
     */
    public void refreshSession() {
        String lastLoginUser;
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        lastLoginUser = mComplexPreferences.getString("last_logged_in_user", null);
        if (activeNetwork != null) {
            Account account = getCurrentAccountByName(lastLoginUser);
            if (account != null) {
                String password = mAccountManager.getPassword(account);
                login(lastLoginUser, password);
            }
        } else if (lastLoginUser != null) {
            // Offline with a known user, the account is kept and the main screen is opened.
            // FLAG_ACTIVITY_NEW_TASK is passed because startActivity from a context that is not an
            // Activity requires it.
            mAccount = getCurrentAccountByName(lastLoginUser);
            mContext.startActivity(MainActivity.newIntent(mContext, Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // With neither a network nor a saved user, a toast is the only feedback.
            Toast.makeText(mContext, "No user logged in to use offline mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other calls, this one falls back to a null session id rather than an empty string
     * when none is saved.
     */
    public void getStrings() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", null);
            mApiInterface.getStrings(lastSessionId, new Callback<GetStringsResponse>() {
                @Override
                public void success(GetStringsResponse getStringsResponse, Response response) {
                    try {
                        // The call is recorded before the body is handled, so a session error
                        // reported inside the body can be replayed after re-login.
                        mMethod = Methods.GET_STRINGS;
                        handleGetStringsResponse(getStringsResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        Logger.e("============error: " + retrofitError.getMessage());
                        Logger.e("error: " + retrofitError.getLocalizedMessage());
                        Logger.e("" + retrofitError.getUrl());

                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_strings");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                // Offline, a fake error with the code load_from_database tells receivers of
                // action.error to read cached data for this action.
                sendLoadFromDatabaseMessage("action.get_strings");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Fetches the full friend list. The success handler both broadcasts it and backs it up
     * locally.
     */
    public void getFriends() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getFriends(lastSessionId, new Callback<GetFriendsResponse>() {

                @Override
                public void success(GetFriendsResponse getFriendsResponse, Response response) {
                    try {
                        mMethod = Methods.GET_FRIENDS;
                        // false marks the full list, which is the only friend list written to the
                        // local backup.
                        handleGetFriendsResponse(getFriendsResponse, false);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_friends");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                sendLoadFromDatabaseMessage("action.get_friends");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Same flow as getFriends, but the handler gets isOnline true, so it skips the backup. It
     * still broadcasts under action.get_friends, so receivers cannot tell the two lists apart by
     * action.
     */
    public void getFriendsOnline() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getFriendsOnline(lastSessionId, new Callback<GetFriendsResponse>() {

                @Override
                public void success(GetFriendsResponse getFriendsResponse, Response response) {
                    try {
                        mMethod = Methods.GET_FRIENDS_ONLINE;
                        handleGetFriendsResponse(getFriendsResponse, true);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_friends_online");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                sendLoadFromDatabaseMessage("action.get_friends_online");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Searches for nearby people using the saved filter preferences. There is no offline branch,
     * so without a network no broadcast is sent.
     */
    public void getNearbyPeoples() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            String gender = SharedPreffs.loadGender(mContext);
            int genderInt;
            // The checks run in this order with contains, so "Man" wins if several words appear.
            // "Women" gives 2, "Couple" gives 4, and "All" or any other text gives 0.
            if (gender.contains("Man")) {
                genderInt = 1;
            } else if (gender.contains("Women")) {
                genderInt = 2;
            } else if (gender.contains("Couple")) {
                genderInt = 4;
            } else if (gender.contains("All")) {
                genderInt = 0;
            } else {
                genderInt = 0;
            }

            // The saved distance is widened by 5 before sending; a saved distance of 20 is sent as
            // 25. The age bounds go out unchanged.
            mApiInterface.getNearbyPeoples(lastSessionId,SharedPreffs.loadDistance(mContext) + 5,
                    genderInt ,SharedPreffs.loadMinAge(mContext),SharedPreffs.loadMaxAge(mContext) ,new Callback<GetNearbyResponse>() {

                @Override
                public void success(GetNearbyResponse getNearbyResponse, Response response) {
                    Logger.e("success: response: " + response.getBody());
                    try {
                        mMethod = Methods.GET_NEARBY;
                        handleGetNearbyResponse(getNearbyResponse, true);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logger.e("failure: error: " + retrofitError.getBody());
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()), "action.get_nearby");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }
    /**
     * Searches users by name. The search text is recorded so that a replay repeats the same query.
     */
    public void searchUserByName(final String searchString) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.searchUserByName(lastSessionId, searchString, new Callback<SearchUserResponse>() {
                @Override
                public void success(SearchUserResponse searchUserResponse, Response response) {
                    try {
                        mMethod = Methods.SEARCH_USER_BY_NAME;
                        mMethodParams = new ArrayList<>();
                        // Position 0 is read back as a String by restoreAfterSessionError.
                        mMethodParams.add(searchString);
                        handleSearchUserByNameResponse(searchUserResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.search_users");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });

        } else {
            try {
                sendLoadFromDatabaseMessage("action.search_users");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Loads one page of conversations sent after the given time; the page number is later passed
     * on to the backup task.
     */
    public void getConversations(final int page, final long sentAfter) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getConversationList(lastSessionId, sentAfter, page,
                    new Callback<GetConversationsResponse>() {
                @Override
                public void success(GetConversationsResponse getConversationsResponse, Response response) {
                    try {
                        mMethod = Methods.GET_INBOX;
                        mMethodParams = new ArrayList<>();
                        // page is boxed to Integer and sentAfter to Long, which matches the casts
                        // used when GET_INBOX is replayed.
                        mMethodParams.add(page);
                        mMethodParams.add(sentAfter);
                        handleGetConversationsResponse(getConversationsResponse, page);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_conversations");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });

        } else {
            try {
                sendLoadFromDatabaseMessage("action.get_conversations");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Needs no session and records no method, so it is never replayed; offline it returns without
     * any broadcast.
     */
    public void getCountries() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.getCountries(new Callback<GetCountryResponse>() {
                @Override
                public void success(GetCountryResponse getCountryResponse, Response response) {
                    try {
                        handleGetCountriesResponse(getCountryResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_countries");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Same pattern as getCountries, keyed by the country id.
     */
    public void getCities(long countryId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.getCities(countryId, new Callback<GetCityResponse>() {
                @Override
                public void success(GetCityResponse getCityResponse, Response response) {
                    try {
                        handleGetCitiesResponse(getCityResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_cities");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * One callback serves both request variants, so receivers get action.restore_password
     * whichever lookup was used.
     */
    public void restorePassword(String emailOrUsername) {
        Callback<BasicResponse> callback = new Callback<BasicResponse>() {
            @Override
            public void success(BasicResponse basicResponse, Response response) {
                try {
                    handleRestorePasswordResponse(basicResponse);
                } catch (Exception e) {
                    Logger.d(e.toString());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    handleError(convertErrorCodes(retrofitError.getMessage()),
                            "action.restore_password");
                } catch (Exception e) {
                    Logger.d(e.toString());
                }
            }
        };

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Text that StringUtils accepts as an email goes to the email lookup; anything else is
            // sent as a user name.
            if (StringUtils.isValidEmail(emailOrUsername)) {
                mApiInterface.restoreByEmail(emailOrUsername, callback);
            } else {
                mApiInterface.restoreByUsername(emailOrUsername, callback);
            }
        }
    }

    /**
     * Registration sends no session and is never replayed. The username and password are captured
     * so that a success can broadcast them to the login screen.
     */
    public void register(final String username, String email, final String password, int birthDay,
                         long birthMonth, long birthYear, long countryId, Long cityId, String otherCity,
                         final long objectiveIds, final long sex) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.register(username, email, password, birthDay, birthMonth, birthYear, countryId,
                    cityId, otherCity, objectiveIds, sex, new Callback<BasicResponse>() {
                        @Override
                        public void success(BasicResponse basicResponse, Response response) {
                            try {
                                handleRegisterResponse(username, password, basicResponse);
                            } catch (Exception e) {
                                Logger.d(e.toString());
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                            try {
                                handleError(convertErrorCodes(retrofitError.getMessage()),
                                        "action.register");
                            } catch (Exception e) {
                                Logger.d(e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Loads one page of messages with a member. It records member id, sentAfter and page in that
     * order for replay.
     */
    public void getMessages(final String memberId, final long sentAfter, final Integer currentPage) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getMessages(lastSessionId, memberId, sentAfter, currentPage, new Callback<GetMessagesResponse>() {
                @Override
                public void success(GetMessagesResponse getMessagesResponse, Response response) {
                    // The recording is outside the try block here, but the effect matches the
                    // other calls: it happens before the body is handled.
                    mMethod = Methods.GET_MESSAGES;
                    mMethodParams = new ArrayList<>();
                    mMethodParams.add(memberId);
                    mMethodParams.add(sentAfter);
                    mMethodParams.add(currentPage);
                    try {
                        handleGetMessagesResponse(getMessagesResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_messages");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                sendLoadFromDatabaseMessage("action.get_messages");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Requests messages newer than lastMessageId. The handler broadcasts under
     * action.refreh_messages, the action name also used by the offline and error paths.
     */
    public void refreshMessages(final String memberId, final long sentAfter, final Long lastMessageId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.refreshMessages(lastSessionId, memberId, sentAfter, lastMessageId,
                    new Callback<GetMessagesResponse>() {
                @Override
                public void success(GetMessagesResponse getMessagesResponse, Response response) {
                    try {
                        mMethod = Methods.REFRESH_MESSAGES;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(memberId);
                        mMethodParams.add(sentAfter);
                        mMethodParams.add(lastMessageId);
                        handleRefreshMessagesResponse(getMessagesResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.refreh_messages");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                sendLoadFromDatabaseMessage("action.refreh_messages");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * Fetches one message by id; the long id is boxed to Long to match the GET_MESSAGE replay
     * cast.
     */
    public void getMessage(final long messageId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getMessage(lastSessionId, messageId, new Callback<GetMessageResponse>() {
                @Override
                public void success(GetMessageResponse getMessageResponse, Response response) {
                    try {
                        mMethod = Methods.GET_MESSAGE;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(messageId);
                        handleGetMessageResponse(getMessageResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_message");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Deletes messages on the server, then locally through the success handler. Offline it returns
     * without any broadcast.
     */
    public void deleteMessages(final Long[] messageIdArray) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            // Stored before the request so that the success handler can find the ids it must
            // remove from local storage.
            mMsgsToDelete = messageIdArray;
            mApiInterface.deleteMessages(lastSessionId, messageIdArray, new Callback<BasicResponse>() {
                @Override
                public void success(BasicResponse basicResponse, Response response) {
                    try {
                        mMethod = Methods.DELETE_MESSAGES;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(messageIdArray);
                        handleDeleteMessagesResponse(basicResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.delete_messages");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Marks a message read using the id held by the User object; on success that same object, not
     * a server copy, is written to the backup.
     */
    public void markReadMessage(final User message) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        Logger.e("   Logger.e(\"******************* MARK READ MESSAGE *******************\");");
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.markReadMessage(lastSessionId, message.getMessageId(),
                    new Callback<MarkReadMessageResponse>() {
                @Override
                public void success(MarkReadMessageResponse markReadMessageResponse, Response response) {
                    try {
                        Logger.e("MARK READ MESSAGE ON SUCCESS");
                        mMethod = Methods.MARK_READ_MSG;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(message);
                        handleMarkReadMessageResponse(markReadMessageResponse, message);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logger.e("MARK READ MESSAGE ON FAILURE " + retrofitError.getMessage());
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_message");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Fetches a member profile; the member id is recorded for replay.
     */
    public void getMemberInfo(final String memberId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.getMemberInfo(lastSessionId, memberId, new Callback<GetMemberInfoResponse>() {
                @Override
                public void success(GetMemberInfoResponse getMemberInfoResponse, Response response) {
                    try {
                        mMethod = Methods.GET_MEMBER_INFO;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(memberId);
                        handleGetMemberInfoResponse(getMemberInfoResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_member_info");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Sends a friend request; the member id is recorded for replay.
     */
    public void addNewFriend(final String memberId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.addNewFriend(lastSessionId, memberId, new Callback<BasicResponse>() {
                @Override
                public void success(BasicResponse basicResponse, Response response) {
                    try {
                        mMethod = Methods.ADD_NEW_FRIEND;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(memberId);
                        handleAddFriendResponse(basicResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.add_friend");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Smiles need no session. Offline, receivers are told to load them from the database.
     */
    public void getSmiles() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.getSmiles(new Callback<GetSmileResponse>() {
                @Override
                public void success(GetSmileResponse getSmileResponse, Response response) {
                    try {
                        handleGetSmilesResponse(getSmileResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.get_smiles");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            try {
                sendLoadFromDatabaseMessage("action.get_smiles");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * All five arguments are recorded so that a send interrupted by a session error is posted
     * again with the same hashId.
     */
    public void sendMessage(final String username, final String content, final String attachment,
                            final String repliedMessageId, final String hashId) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSession = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.sendMessage(lastSession, username, content, attachment, repliedMessageId, hashId,
                    new Callback<SendMessageResponse>() {
                @Override
                public void success(SendMessageResponse sendMessageResponse, Response response) {
                    try {
                        mMethod = Methods.SEND_MESSAGE;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(username);
                        mMethodParams.add(content);
                        mMethodParams.add(attachment);
                        mMethodParams.add(repliedMessageId);
                        mMethodParams.add(hashId);
                        handleSendMessageResponse(sendMessageResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()), "action.send_message");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    public void uploadFile(final File file) {
        Logger.e("File : " + file.toString());
        Logger.e("File path" + ": " + file.getPath());
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // The file is sent as a multipart body under the given MIME type; the id of the
            // uploaded file reaches receivers inside the broadcast response.
            TypedFile typedFile = new TypedFile("multipart/form-data", file);
            // final because the anonymous callback has no other way to read it.
            final String lastSessionId = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.uploadFile(lastSessionId, typedFile, new Callback<FileUploadResponse>() {
                @Override
                public void success(FileUploadResponse fileUploadResponse, Response response) {

                    Logger.e("Upload file success " + fileUploadResponse.getStatus());
                    Logger.e("-> " + response.getReason());
                    Logger.e("-> " + response.getUrl());
                    Logger.e("-> " + response.getBody());
                    Logger.e("-> " + response.getStatus());


                    try {
                        mMethod = Methods.FILE_UPLOAD;
                        mMethodParams = new ArrayList<>();
                        mMethodParams.add(file);
                        handleFileUploadResponse(fileUploadResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        Logger.e("upload file error: " + retrofitError.getResponse());

                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.file_upload");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                        Logger.e("upload file error: " + e.toString());
                        e.printStackTrace();

                    }
                }
            });
        }
    }

    /**
     * Fetches remote configuration from a fixed host and then points the endpoint back to the
     * saved base with "/iphone" appended.
     */
    public void refreshConfig() {
        // The saved endpoint is read before the switch so that each completion path can restore
        // it.
        final String defaultEndpoint = mComplexPreferences.getString("key_endpoint",
                "http://iphone.messenger.example/");
        // The config is fetched from a fixed host, afterwards the saved endpoint is used again
        mEndpoint.setUrl("http://config.messenger.example/");
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.refreshConfig(new Callback<ConfigResponse>() {
                @Override
                public void success(ConfigResponse configResponse, Response response) {
                    // The restore happens before the handler runs, so any call the handler
                    // triggers already uses the saved endpoint.
                    mEndpoint.setUrl(defaultEndpoint + "/iphone");
                    try {
                        handleRefreshConfigResponse(configResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // The failure path restores the endpoint as well; otherwise later calls would
                    // keep the config host.
                    mEndpoint.setUrl(defaultEndpoint + "/iphone");
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.refresh_config");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        } else {
            // Offline, no request is made, but the endpoint is still restored before the
            // load_from_database message is sent.
            mEndpoint.setUrl(defaultEndpoint + "/iphone");
            try {
                sendLoadFromDatabaseMessage("action.refresh_config");
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
    }

    /**
     * The logout request carries no session id from preferences.
     */
    public void logout() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mApiInterface.logout(new Callback<BasicResponse>() {
                @Override
                public void success(BasicResponse basicResponse, Response response) {
                    try {
                        handleLogoutResponse(basicResponse);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        handleError(convertErrorCodes(retrofitError.getMessage()),
                                "action.logout");
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Registers a push token for the current session. The result is only logged: there is no
     * broadcast, no error handling and no replay.
     */
    public void regGCM(String token) {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            String lastSession = mComplexPreferences.getString("last_session_id", "");
            mApiInterface.regGCM(lastSession, token, new Callback<BasicResponse>() {
                @Override
                public void success(BasicResponse basicResponse, Response response) {
                    Logger.d("GCM registration success");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logger.d("GCM registration error");
                }
            });
        }
    }

    /**
     * The response is ignored when it is null or when its status is neither "success" nor "error".
     */
    private void handleLoginResponse(String username, String password, LoginResponse loginResponse) throws Exception {
        if (loginResponse == null) return;
        if (loginResponse.getStatus().equals("success")) {
            // Preferences are written before the broadcast, so receivers that read last_session_id
            // or last_member_id see the new values.
            mComplexPreferences.putObject("last_login_response", loginResponse);
            mComplexPreferences.putString("last_logged_in_user", username);
            mComplexPreferences.putInt("last_member_id", loginResponse.getUser().getMemberId());
            mComplexPreferences.putString("last_session_id", loginResponse.getSessionId());

            Intent intent = new Intent();
            intent.setAction("action.login");
            intent.putExtra("key_login_response", loginResponse);
            sendBroadcast(intent);

            // Creates or updates the system account with the password that refreshSession later
            // reads, and attaches the new session id to it.
            mAccount = createSyncAccount(username, password);
            mAccountManager.setUserData(mAccount, "key_session_id", loginResponse.getSessionId());

            Logger.d("Login Success");
        } else if (loginResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(loginResponse), "action.login");
        }
    }

    /**
     * A status other than "success" or "error" is silently dropped.
     */
    private void handleGetStringsResponse(GetStringsResponse getStringsResponse) throws Exception {
        if (getStringsResponse == null) return;
        if (getStringsResponse.getStatus().equals("success")) {
            Intent intent = new Intent();
            intent.setAction("action.get_strings");
            // The broadcast carries no payload; receivers read the strings that the next two lines
            // store.
            sendBroadcast(intent);
            mComplexPreferences.putObject("strings", getStringsResponse.getStrings());
            // From now on, error codes are translated with this table.
            mStrings = getStringsResponse.getStrings();
            Logger.d("GetStrings Success");
        } else if (getStringsResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getStringsResponse), "action.get_strings");
        }
    }

    /**
     * Only answers that belong to the current session are used. A "success" answer with another
     * session id matches neither branch and is dropped without a broadcast.
     */
    private void handleGetFriendsResponse(GetFriendsResponse getFriendsResponse, boolean isOnline)
            throws Exception {
        if (getFriendsResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");
        if (getFriendsResponse.getStatus().equals("success")
                && getFriendsResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("GetFriends Success. Friends count: " + String.valueOf(getFriendsResponse.getFriends().size()));
            Intent intent = new Intent();
            intent.setAction("action.get_friends");
            intent.putExtra("key_get_friends_response", getFriendsResponse);
            sendBroadcast(intent);
            // Only the full friend list is backed up; the online subset is not written.
            if (!isOnline) {
                new ProviderHelper(mContext, ProviderHelper.FRIENDS_BACKUP,
                        getFriendsResponse.getFriends(), currentUser, 0).execute();
            }
        } else if (getFriendsResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getFriendsResponse), "action.get_friends");
            Logger.e("handleGetFriendsError");
        }
    }

    /**
     * Applies the same session-id check as the friends handler. The isOnline argument does not
     * change anything here.
     */
    private void handleGetNearbyResponse(GetNearbyResponse getNearbyResponse, boolean isOnline)
            throws Exception {
        if (getNearbyResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        if (getNearbyResponse.getStatus().equals("success")
                && getNearbyResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("GetFriends Success. Friends count: " + String.valueOf(getNearbyResponse.getFriends().size()));
            Intent intent = new Intent();
            intent.setAction("action.get_nearby");
            // The response travels under key_get_friends_response, the same extra key that the
            // friend lists use.
            intent.putExtra("key_get_friends_response", getNearbyResponse);
            sendBroadcast(intent);
            Logger.e("send broadcast");
        } else if (getNearbyResponse.getStatus().equals("error")) {
            Logger.e("handleGetFriendsError");
            handleError(convertErrorCodes(getNearbyResponse), "action.get_nearby");
        }
    }

    /**
     * Broadcast only for the current session; answers for older sessions are dropped.
     */
    private void handleSearchUserByNameResponse(SearchUserResponse searchUserResponse)
            throws Exception {
        if (searchUserResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        if (searchUserResponse.getStatus().equals("success")
                && searchUserResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("SearchUser Success. Users count: " + String.valueOf(searchUserResponse.getUsernames().size()));
            Intent intent = new Intent();
            intent.setAction("action.search_users");
            intent.putExtra("key_search_user_response", searchUserResponse);
            sendBroadcast(intent);
        } else if (searchUserResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(searchUserResponse), "action.search_users");
        }
    }

    /**
     * page is handed to the conversation backup task with the messages.
     */
    private void handleGetConversationsResponse(GetConversationsResponse getConversationsResponse,
                                                int page) throws Exception {
        if (getConversationsResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");
        if (getConversationsResponse.getStatus().equals("success")
                && getConversationsResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("GetConversations Success. Friends count: "
                    + String.valueOf(getConversationsResponse.getMessages().size()));
            Intent intent = new Intent();
            intent.setAction("action.get_conversations");
            intent.putExtra("key_get_conversations_response", getConversationsResponse);
            sendBroadcast(intent);
            // The backup task runs after the broadcast, so receivers may see the data before it is
            // stored locally.
            new ProviderHelper(mContext, ProviderHelper.CONVERSATION_BACKUP,
                    getConversationsResponse.getMessages(), currentUser, page).execute();
        } else if (getConversationsResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getConversationsResponse), "action.get_conversations");
        }
    }

    /**
     * Only a broadcast without payload is sent; the server decides what happens to the account.
     */
    private void handleRestorePasswordResponse(BasicResponse basicResponse) throws Exception {
        if (basicResponse == null) return;
        if (basicResponse.getStatus().equals("success")) {
            Intent intent = new Intent();
            intent.setAction("action.restore_password");
            sendBroadcast(intent);
            Logger.d("Password Restore Success");
        } else if (basicResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(basicResponse), "action.restore_password");
        }
    }

    /**
     * The country list travels inside the intent.
     */
    private void handleGetCountriesResponse(GetCountryResponse getCountryResponse) throws Exception {
        if (getCountryResponse == null) return;
        if (getCountryResponse.getStatus().equals("success")) {
            Intent intent = new Intent();
            intent.setAction("action.get_countries");
            intent.putExtra("key_get_countries_response", getCountryResponse);
            sendBroadcast(intent);
            Logger.d("Get Countries Success");
        } else if (getCountryResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getCountryResponse), "action.get_countries");
        }
    }

    /**
     * The city list travels inside the intent.
     */
    private void handleGetCitiesResponse(GetCityResponse getCityResponse) throws Exception {
        if (getCityResponse == null) return;
        if (getCityResponse.getStatus().equals("success")) {
            Intent intent = new Intent();
            intent.setAction("action.get_cities");
            intent.putExtra("key_get_cities_response", getCityResponse);
            sendBroadcast(intent);
            Logger.d("Get Cities Success");
        } else if (getCityResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getCityResponse), "action.get_cities");
        }
    }

    /**
     * The credentials are forwarded in the broadcast extras; the intent is restricted to this
     * app's package by sendBroadcast.
     */
    private void handleRegisterResponse(String username, String password,
                                        BasicResponse basicResponse) throws Exception {
        if (basicResponse == null) return;
        if (basicResponse.getStatus().equals("success")) {
            Intent intent = new Intent();
            intent.setAction("action.register");
            intent.putExtra("key_username", username);
            intent.putExtra("key_password", password);
            sendBroadcast(intent);
            Logger.d("Register Success");
        } else if (basicResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(basicResponse), "action.register");
        }
    }

    /**
     * Writes the page to the message backup with 0 as the page value, unlike conversations, which
     * pass their page.
     */
    private void handleGetMessagesResponse(GetMessagesResponse getMessagesResponse) throws Exception {
        if (getMessagesResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");
        if (getMessagesResponse.getStatus().equals("success")
                && getMessagesResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("GetMessages Success. Messages count: "
                    + String.valueOf(getMessagesResponse.getMessages().size()));
            Intent intent = new Intent();
            intent.setAction("action.get_messages");
            intent.putExtra("key_get_messages_response", getMessagesResponse);
            sendBroadcast(intent);
            new ProviderHelper(mContext, ProviderHelper.MESSAGES_BACKUP,
                    getMessagesResponse.getMessages(), currentUser, 0).execute();
        } else if (getMessagesResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getMessagesResponse), "action.get_messages");
        }
    }

    /**
     * Identical to handleGetMessagesResponse except for the broadcast action.
     */
    private void handleRefreshMessagesResponse(GetMessagesResponse getMessagesResponse)
            throws Exception {
        if (getMessagesResponse == null) return;

        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");
        if (getMessagesResponse.getStatus().equals("success")
                && getMessagesResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("RefreshMessages Success. Messages count: "
                    + String.valueOf(getMessagesResponse.getMessages().size()));
            Intent intent = new Intent();
            intent.setAction("action.refreh_messages");
            intent.putExtra("key_get_messages_response", getMessagesResponse);
            sendBroadcast(intent);
            new ProviderHelper(mContext, ProviderHelper.MESSAGES_BACKUP,
                    getMessagesResponse.getMessages(), currentUser, 0).execute();
        } else if (getMessagesResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getMessagesResponse), "action.refreh_messages");
        }
    }

    /**
     * Broadcast only when the session id in the answer matches the stored one.
     */
    private void handleGetMemberInfoResponse(GetMemberInfoResponse getMemberInfoResponse)
            throws Exception {
        if (getMemberInfoResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        if (getMemberInfoResponse.getStatus().equals("success")
                && getMemberInfoResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("GetMemberInfo Success");
            Intent intent = new Intent();
            intent.setAction("action.get_member_info");
            intent.putExtra("key_get_member_info_response", getMemberInfoResponse);
            sendBroadcast(intent);
        } else if (getMemberInfoResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getMemberInfoResponse), "action.get_member_info");
        }
    }

    /**
     * BasicResponse also carries a session id, which is checked here just as in the list handlers.
     */
    private void handleAddFriendResponse(BasicResponse basicResponse) throws Exception {
        if (basicResponse == null) return;
        String currentSessionId = mComplexPreferences.getString("last_session_id", "");
        if (basicResponse.getStatus().equals("success")
                && basicResponse.getSessionId().equals(currentSessionId)) {
            Logger.d("AddFriend Success");
            Intent intent = new Intent();
            intent.setAction("action.add_friend");
            sendBroadcast(intent);
        } else if (basicResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(basicResponse), "action.add_friend");
        }
    }

    /**
     * Broadcasts first, then stores regex-ready patterns in preferences and the raw
     * code-to-picture map in the database.
     */
    private void handleGetSmilesResponse(GetSmileResponse getSmileResponse) throws Exception {
        if (getSmileResponse == null) return;
        if (getSmileResponse.getStatus().equals("success")) {
            Logger.d("GetSmiles Success");
            Intent intent = new Intent();
            intent.setAction("action.get_smiles");
            sendBroadcast(intent);
            // Each smile code becomes a pattern that matches it literally.
            Smiles smiles = makeSmilePatterns(getSmileResponse);
            mComplexPreferences.putObject("key_smiles", smiles);
            new ProviderHelper(mContext, ProviderHelper.SMILES_BACKUP, getSmileResponse.getSmiles()).execute();
        } else if (getSmileResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getSmileResponse), "action.get_smiles");
        }
    }

    /**
     * The single sent message is wrapped in a list because the backup task takes lists.
     */
    private void handleSendMessageResponse(SendMessageResponse sendMessageResponse) throws Exception {
        if (sendMessageResponse == null) return;
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");
        if (sendMessageResponse.getStatus().equals("success")) {
            Logger.d("SendMessage Success");
            Intent intent = new Intent();
            intent.setAction("action.send_message");
            intent.putExtra("key_send_message_response", sendMessageResponse);
            sendBroadcast(intent);
            List<User> msgs = new ArrayList<>();
            msgs.add(sendMessageResponse.getMessage());
            new ProviderHelper(mContext, ProviderHelper.MESSAGES_BACKUP, msgs, currentUser, 0).execute();
        } else if (sendMessageResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(sendMessageResponse), "action.send_message");
        }
    }

    /**
     * Same list wrapping as for a sent message.
     */
    private void handleGetMessageResponse(GetMessageResponse getMessageResponse) throws Exception {
        if (getMessageResponse == null) return;
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");

        if (getMessageResponse.getStatus().equals("success")) {
            Logger.d("GetMessage Success");
            Intent intent = new Intent();
            intent.setAction("action.get_message");
            intent.putExtra("key_get_message_response", getMessageResponse);
            sendBroadcast(intent);
            List<User> msgs = new ArrayList<>();
            msgs.add(getMessageResponse.getMessage());
            new ProviderHelper(mContext, ProviderHelper.MESSAGES_BACKUP, msgs, currentUser, 0).execute();
        } else if (getMessageResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(getMessageResponse), "action.get_message");
        }
    }

    /**
     * Status "success" removes locally each id that mMsgsToDelete holds at this moment.
     */
    private void handleDeleteMessagesResponse(BasicResponse basicResponse) throws Exception {
        if (basicResponse == null) return;
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");

        if (basicResponse.getStatus().equals("success")) {
            Logger.d("GetMessage Success");
            Intent intent = new Intent();
            intent.setAction("action.delete_messages");
            intent.putExtra("key_delete_messages_response", basicResponse);
            sendBroadcast(intent);
            // One ProviderHelper task is started per id; a null field here would throw, and that
            // exception is logged by the caller's catch.
            for (Long msgId : mMsgsToDelete)
                new ProviderHelper(mContext, ProviderHelper.MESSAGE_DELETE, msgId, currentUser).execute();
        } else if (basicResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(basicResponse), "action.delete_messages");
        }
    }

    /**
     * Backs up the User object passed to markReadMessage, not data from the server answer.
     */
    private void handleMarkReadMessageResponse(MarkReadMessageResponse markReadMessageResponse,
                                               User message) throws Exception {
        if (markReadMessageResponse == null) return;
        String currentUser = mComplexPreferences.getString("last_logged_in_user", "");

        if (markReadMessageResponse.getStatus().equals("success")) {
            Logger.d("GetMessage Success");
            Intent intent = new Intent();
            intent.setAction("action.mark_read_message");
            intent.putExtra("key_mark_read_message_response", markReadMessageResponse);
            sendBroadcast(intent);
            List<User> msgs = new ArrayList<>();
            msgs.add(message);
            new ProviderHelper(mContext, ProviderHelper.MESSAGES_BACKUP, msgs, currentUser, 0).execute();
        } else if (markReadMessageResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(markReadMessageResponse), "action.get_message");
        }
    }

    /**
     * Broadcasts the upload result; nothing is stored.
     */
    private void handleFileUploadResponse(FileUploadResponse fileUploadResponse) throws Exception {
        if (fileUploadResponse == null) return;
        if (fileUploadResponse.getStatus().equals("success")) {
            Logger.d("FileUpload Success");
            Intent intent = new Intent();
            intent.setAction("action.file_upload");
            intent.putExtra("key_file_upload_response", fileUploadResponse);
            sendBroadcast(intent);
        } else if (fileUploadResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(fileUploadResponse), "action.file_upload");
        }
    }

    /**
     * After broadcasting, it saves the resource path config as the photo file name prefix.
     */
    private void handleRefreshConfigResponse(ConfigResponse configResponse) throws Exception {
        if (configResponse == null) return;
        if (configResponse.getStatus().equals("success")) {
            Logger.d("RefreshConfig Success");
            Intent intent = new Intent();
            intent.setAction("action.refresh_config");
            sendBroadcast(intent);

            String configValue = configResponse.getConfigs().get("__CFG_HTTP_PATH_RES");
            // A missing or empty value keeps the previously saved prefix.
            if (configValue != null && !configValue.isEmpty()) {
                mComplexPreferences.putString("photo_filename_base_prefix_key", configValue);
            }
        } else if (configResponse.getStatus().equals("error")) {
            handleError(convertErrorCodes(configResponse), "action.refresh_config");
        }
    }

    /**
     * Status "success" and session errors both end in the local logout broadcast.
     */
    private void handleLogoutResponse(BasicResponse basicResponse) throws Exception {
        if (basicResponse == null) return;
        if (basicResponse.getStatus().equals("success")) {
            Logger.d("Logout Success");
            processLogoutOperations();
        } else if (basicResponse.getStatus().equals("error")) {
            HashMap<String, String> errors = convertErrorCodes(basicResponse);
            // A session error is treated as already logged out and does not go through
            // handleError, which would otherwise start a re-login.
            if (isSessionError(errors)) {
                processLogoutOperations();
            } else {
                handleError(convertErrorCodes(basicResponse), "action.logout");
            }
        }
    }

    /**
     * Every answer is broadcast to this app's own receivers only.
     */
    private void sendBroadcast(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends only the logout broadcast; this method clears no preferences or accounts.
     */
    private void processLogoutOperations() {
        Intent intent = new Intent();
        intent.setAction("action.logout");
        sendBroadcast(intent);
    }

    /**
     * Builds a pattern from each smile code, keeping its picture value. Pattern.quote makes a code
     * such as ":)" match literally; unquoted, the lone ")" would make the regex invalid.
     */
    private Smiles makeSmilePatterns(GetSmileResponse smilesResponse) {
        ArrayList<SpanPicture> patterns = new ArrayList<>();
        for (Map.Entry<String, String> smileName : smilesResponse.getSmiles().entrySet()) {
            patterns.add(new SpanPicture(smileName.getKey(), smileName.getValue(), Pattern.quote(smileName.getKey())));
        }

        return new Smiles(patterns);
    }

    /**
     * Common end of every failure. Session errors first start a re-login; then an action.error
     * intent is sent with translated messages, the failed action and the session flag.
     */
    public void handleError(HashMap<String, String> errorCodes, String action) throws Exception {
        boolean isSessionError = isSessionError(errorCodes);
        if (isSessionError) {
            // Stays true until a later successful login replays the recorded call.
            mSessionExpired = isSessionError;
            // Runs before the error broadcast, so receivers may get the error while the re-login
            // request is still in flight.
            refreshSession();
        }

        Intent intent = new Intent();
        intent.setAction("action.error");
        // Membership codes add a flag that asks receivers to show the membership dialog.
        if (isMembershipError(errorCodes)) {
            intent.putExtra("key_show_membership_dialog", true);
        }
        // The map is translated in place, and the same object is then placed in the intent.
        intent.putExtra("key_error_message", replaceErrorCodesWithTranslations(errorCodes));
        intent.putExtra("key_action", action);
        intent.putExtra("isSessionErro", isSessionError);
        sendBroadcast(intent);

        Logger.d("Action: " + action + "; Error");


    }

    /**
     * Wraps a plain message or code as the single key_request_errors entry. A null message gives a
     * null value, which matches neither session nor membership codes.
     */
    public HashMap<String, String> convertErrorCodes(String error) {
        HashMap<String, String> errors = new HashMap<>();
        errors.put("key_request_errors", error);
        return errors;
    }

    /**
     * Usable for every response type handled here, since they are all passed in as BasicResponse.
     */
    public HashMap<String, String> convertErrorCodes(BasicResponse response) {
        HashMap<String, String> errors = new HashMap<>();
        // Only the first code in the list is kept; ["E1","E2"] yields key_request_errors=E1.
        if (response.getErrorCode() != null && response.getErrorCode().size() > 0) {
            errors.put("key_request_errors", response.getErrorCode().get(0));
        }

        if (response.getErrorCodes() != null) {
            // Keyed codes are added after, so a key_request_errors entry in this map replaces the
            // list's first code.
            errors.putAll(response.getErrorCodes());
        }

        return errors;
    }

    /**
     * Adds the account with its password; if it already exists, it finds the account and updates
     * the password. Both paths then enable syncing with the same provider authority and schedule.
     */
    public Account createSyncAccount(String name, String password) {
        // addPeriodicSync takes seconds, so 72000 requests a sync about every 20 hours.
        long SYNC_INTERVAL = 72000L;
        Account account = new Account(name, "pazintysxxx.com");

        // addAccountExplicitly returns false when the account already exists, which sends the flow
        // to the update branch.
        if (mAccountManager.addAccountExplicitly(account, password, Bundle.EMPTY)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, "com.pazintysxxx.android.datasync.provider", 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, "com.pazintysxxx.android.datasync.provider", true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account, "com.pazintysxxx.android.datasync.provider", Bundle.EMPTY,SYNC_INTERVAL);
        } else {
            // Finds the existing account by name so that its password and sync settings can be
            // refreshed.
            account = getCurrentAccountByName(name);
            mAccountManager.setPassword(account, password);
            ContentResolver.setIsSyncable(account, "com.pazintysxxx.android.datasync.provider", 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, "com.pazintysxxx.android.datasync.provider", true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account,
                    "com.pazintysxxx.android.datasync.provider",
                    Bundle.EMPTY,
                    SYNC_INTERVAL);
        }

        return account;
    }

    /**
     * Scans this app's accounts for an exact name match. A null or unknown name returns null,
     * because equals(null) is false for every account.
     */
    private Account getCurrentAccountByName(String name) {
        Account[] accounts = mAccountManager.getAccountsByType("pazintysxxx.com");

        for (Account currentAccount : accounts) {

            if (currentAccount.name.equals(name)) {
                return currentAccount;
            }
        }

        return null;
    }

    /**
     * Offline calls reuse the error path so that a receiver has one place to learn it should read
     * local data.
     */
    private void sendLoadFromDatabaseMessage(String action) throws Exception {
        handleError(convertErrorCodes("load_from_database"), action);
    }

    /**
     * Only key_request_errors is checked, by exact match against the configured session codes;
     * other keys never count.
     */
    private boolean isSessionError(HashMap<String, String> errorCodes) {
        if (errorCodes.containsKey("key_request_errors")) {
            String errorCode = errorCodes.get("key_request_errors");
            String[] sessionErrors = AlberelConfig.ERRORS_FOR_SESSION_REFRESH;
            for (String key : sessionErrors) {
                if (key.equals(errorCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same exact-match test as isSessionError, against the configured membership codes.
     */
    private boolean isMembershipError(HashMap<String, String> errorCodes) {
        if (errorCodes.containsKey("key_request_errors")) {
            String errorCode = errorCodes.get("key_request_errors");
            String[] membershipErrors = AlberelConfig.MEMBERSHIP_ERRORS;
            for (String key : membershipErrors) {
                if (key.equals(errorCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces each code value that equals the name of a declared field of the strings object with
     * that field's text.
     */
    private HashMap<String, String> replaceErrorCodesWithTranslations(HashMap<String, String> errorCodes) {
        if (errorCodes != null && mStrings != null) {
            // getDeclaredFields also lists private fields; reading one of those without access
            // raises IllegalAccessException, which is logged and leaves that code untranslated.
            Field[] fields = mStrings.getClass().getDeclaredFields();

            for (Field field : fields) {
                for (Map.Entry<String, String> errorPair : errorCodes.entrySet()) {
                    // A code "err_login" becomes the value of a field named err_login when one
                    // exists; codes without a matching field stay as they are.
                    if (field.getName().equals(errorPair.getValue())) {
                        try {
                            // Putting a new value for a key that already exists is not a
                            // structural change, so iterating the entry set goes on without
                            // ConcurrentModificationException. A field that is not a String throws
                            // ClassCastException, which reaches the caller's catch.
                            errorCodes.put(errorPair.getKey(), ((String) field.get(mStrings)));
                        } catch (IllegalAccessException e) {
                            Logger.d(e.toString());
                        }
                    }
                }
            }

            return errorCodes;
        }

        return errorCodes;
    }

    /**
     * Called only after a re-login succeeds. Each case casts mMethodParams back in the order its
     * success callback stored them; DEFAULT and calls that never record a method fall through and
     * do nothing.
     */
    private void restoreAfterSessionError() {
        switch (mMethod) {
            case GET_STRINGS:
                getStrings();
                break;
            case GET_FRIENDS:
                getFriends();
                break;
            case GET_FRIENDS_ONLINE:
                getFriendsOnline();
                break;
            case GET_NEARBY:
                getNearbyPeoples();
                break;
            case SEARCH_USER_BY_NAME:
                searchUserByName((String) mMethodParams.get(0));
                break;
            case GET_INBOX:
                getConversations((Integer) mMethodParams.get(0), (Long) mMethodParams.get(1));
                break;
            case GET_MESSAGES:
                getMessages((String) mMethodParams.get(0), (Long) mMethodParams.get(1),
                        (Integer) mMethodParams.get(2));
                break;
            case REFRESH_MESSAGES:
                refreshMessages((String) mMethodParams.get(0), (Long) mMethodParams.get(1),
                        (Long) mMethodParams.get(2));
                break;
            case GET_MESSAGE:
                getMessage((Long) mMethodParams.get(0));
                break;
            case DELETE_MESSAGES:
                deleteMessages((Long[]) mMethodParams.get(0));
                break;
            case MARK_READ_MSG:
                markReadMessage((User) mMethodParams.get(0));
                break;
            case GET_MEMBER_INFO:
                getMemberInfo((String) mMethodParams.get(0));
                break;
            case ADD_NEW_FRIEND:
                addNewFriend((String) mMethodParams.get(0));
                break;
            case SEND_MESSAGE:
                sendMessage((String) mMethodParams.get(0), (String) mMethodParams.get(1),
                        (String) mMethodParams.get(2), (String) mMethodParams.get(3),
                        (String) mMethodParams.get(4));
                break;
            case FILE_UPLOAD:
                uploadFile((File) mMethodParams.get(0));
                break;
        }
    }

    /**
     * Identifies which call restoreAfterSessionError repeats; each value except DEFAULT has a
     * matching case in that switch.
     */
    enum Methods {
        DEFAULT, GET_STRINGS, GET_FRIENDS, GET_FRIENDS_ONLINE, GET_NEARBY, SEARCH_USER_BY_NAME,
        GET_INBOX, GET_MESSAGES, REFRESH_MESSAGES,DELETE_MESSAGES,
        MARK_READ_MSG, GET_MESSAGE, GET_MEMBER_INFO,
        ADD_NEW_FRIEND, SEND_MESSAGE, FILE_UPLOAD
    }
}
