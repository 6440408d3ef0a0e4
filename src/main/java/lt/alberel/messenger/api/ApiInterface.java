/*
 * Declares the messenger's server calls for Retrofit, which turns each method into an HTTP request
 * against the configured endpoint. Every call except uploadFile is a GET that carries its
 * arguments as query parameters, and most calls identify the user by passing session_id. Methods
 * ending in a Callback run asynchronously and deliver the parsed response to that callback.
 * getIgnoreList instead returns its result directly and blocks the calling thread.
 */
package lt.alberel.messenger.api;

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

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ApiInterface {
    /**
     * Two overloads share this path: this one sends the coordinates clat and clng, and the next
     * sends key_os in their place.
     */
    @GET("/auth/login/")
    void login(@Query("username") String username, @Query("password") String password, @Query("gcm_reg_id") String gcmRegId, @Query("clat") double clat, @Query("clng") double clng, Callback<LoginResponse> callback);

    @GET("/auth/login/")
    void login(@Query("username") String username, @Query("password") String password, @Query("gcm_reg_id") String gcmRegId,  @Query("key_os") String keyOs, Callback<LoginResponse> callback);

    @GET("/misc/configs/")
    void refreshConfig(Callback<ConfigResponse> callback);

    /**
     * sent_after and cur_page are primitives, so both are always present in the query.
     */
    @GET("/inbox/list/")
    void getConversationList(@Query("session_id") String sessionId, @Query("sent_after") long timestamp, @Query("cur_page") int page, Callback<GetConversationsResponse> callback);

    @GET("/profile/gcms/")
    void regGCM(@Query("session_id") String sessionId, @Query("new_reg_id") String newRegId, Callback<BasicResponse> callback);

    @GET("/ignore/list/")
    String getIgnoreList(@Query("session_id") String sessionId);

    @GET("/new_letter/send/")
    void sendMessage(@Query("session_id") String sessionId, @Query("username") String username, @Query("content") String content, @Query("attachments") String attachments, @Query("replied_message_id") String repliedMessageId, @Query("hash_id") String hashId, Callback<SendMessageResponse> callback);

    /**
     * Pages through a conversation by cur_page, and a null curPage is left out of the URL;
     * refreshMessages uses the same path but passes last_message_id instead.
     */
    @GET("/inbox/view/")
    void getMessages(@Query("session_id") String sessionId, @Query("m_id") String mId, @Query("sent_after") long sentAfter, @Query("cur_page") Integer curPage, Callback<GetMessagesResponse> callback);

    @GET("/inbox/view/")
    void refreshMessages(@Query("session_id") String sessionId, @Query("m_id") String mId, @Query("sent_after") long sentAfter, @Query("last_message_id") Long last_message_id, Callback<GetMessagesResponse> callback);

    @GET("/inbox/mark_read/")
    void markReadMessage(@Query("session_id") String sessionId, @Query("ms_id") long ms_id, Callback<MarkReadMessageResponse> callback);

    @GET("/inbox/details/")
    void getMessage(@Query("session_id") String sessionId, @Query("ms_id") long ms_id, Callback<GetMessageResponse> callback);

    /**
     * Sends no session_id, unlike most calls here.
     */
    @GET("/logout/")
    void logout(Callback<BasicResponse> callback);

    @GET("/misc/smiles/")
    void getSmiles(Callback<GetSmileResponse> callback);

    @GET("/friends/list/")
    void getFriends(@Query("session_id") String sessionId, Callback<GetFriendsResponse> callback);

    @GET("/friends/online/")
    void getFriendsOnline(@Query("session_id") String sessionId, Callback<GetFriendsResponse> callback);

    /**
     * The only POST: the file goes as the multipart part named contents, while session_id still
     * travels in the query string.
     */
    @Multipart
    @POST("/new_letter/pic_upload/")
    void uploadFile(@Query("session_id") String sessionId, @Part("contents") TypedFile file, Callback<FileUploadResponse> callback);

    @GET("/misc/strings/")
    void getStrings(@Query("session_id") String sessionId, Callback<GetStringsResponse> callback);

    @GET("/details/view/")
    void getMemberInfo(@Query("session_id") String sessionId, @Query("m_id") String mId, Callback<GetMemberInfoResponse> callback);

    /**
     * Both reset calls share one path and differ only in whether email or username is sent.
     */
    @GET("/forgot/send_psw/")
    void restoreByEmail(@Query("email") String email, Callback<BasicResponse> callback);

    @GET("/forgot/send_psw/")
    void restoreByUsername(@Query("username") String username, Callback<BasicResponse> callback);

    /**
     * city_id is boxed so it can be null, in which case Retrofit omits it; every other numeric
     * field is primitive and always sent.
     */
    @GET("/register/submit/")
    void register(@Query("username") String username, @Query("email") String email, @Query("password") String password, @Query("birth_day") int birth_day, @Query("birth_month") long birth_month, @Query("birth_year") long birth_year, @Query("country_id") long country_id, @Query("city_id") Long city_id, @Query("other_city") String other_city, @Query("objective_ids") long objective_ids, @Query("sex") long sex, Callback<BasicResponse> callback);

    @GET("/misc/countries/")
    void getCountries(Callback<GetCountryResponse> callback);

    @GET("/misc/cities/")
    void getCities(@Query("country_id") long country_id, Callback<GetCityResponse> callback);

    @GET("/friends/add/")
    void addNewFriend(@Query("session_id") String sessionId, @Query("m_id") String mId, Callback<BasicResponse> callback);

    @GET("/misc/suggest/")
    void searchUserByName(@Query("session_id") String sessionId, @Query("username") String username, Callback<SearchUserResponse> callback);

    /**
     * Retrofit repeats items[] once for each id in the array, so several ids go in one request.
     */
    @GET("/inbox/delete/")
    void deleteMessages(@Query("session_id") String sessionId, @Query("items[]") Long[] ms_id, Callback<BasicResponse> callback);

    /**
     * All four filters are primitive ints and are therefore always sent.
     */
    @GET("/search/list/")
    void getNearbyPeoples(@Query("session_id") String sessionId, @Query("distance") int distance, @Query("gender") int gender,  @Query("min_age") int minAge, @Query("max_age") int maxAge, Callback<GetNearbyResponse> callback);
}
