/*
 * Holds the app's shared constants as static final fields, with no behavior: time spans, two web
 * addresses, response status values and the string keys under which values are stored or passed
 * around.
 */
package lt.alberel.messenger.utils;

public class Constants {

	// time spans in seconds
	public final static long DAY = 86400L;
	/**
	 * WEEK is 7 × 86400 = 604800 seconds.
	 */
	public final static long WEEK = 604800L;
	/**
	 * MONTH counts 31 days: 31 × 86400 = 2678400 seconds.
	 */
	public final static long MONTH = 2678400L;
	/**
	 * ALL is 100 × MONTH, which is 3100 days.
	 */
	public final static long ALL = 267840000L;

    public static final String TERMS_AND_CONDITIONS = "https://www.datingsite.example/en/terms/";
    public static final String PRIVACY_POLICY_URL = "http://www.messenger-privacy.example/lt/privacy/";

	/**
	 * These are string status values. RESPONSE_SUCCESS and RESPONSE_ERROR below are separate
	 * integer values, 1 and 0.
	 */
	public static final String SUCCESS_STATUS = "success";
	public static final String ERROR_STATUS = "error";
	public static final String REQUEST_ERROR = "key_request_errors";

	/**
	 * Keys are plain strings, so two constants with the same value would address the same stored
	 * entry. Keep every value unique.
	 */
	public static final String KEY_REMEMBER_ME = "key_remember_me";
	public static final String KEY_ENDPOINT = "key_endpoint";
	public static final String KEY_IS_SESSION_ERROR = "isSessionErro";

	public static final String KEY_LOGIN_RESPONSE = "key_login_response";
	public static final String KEY_USER = "key_user";
	public static final String KEY_STRINGS = "strings";
	public static final String KEY_GET_FRIENDS_RESPONSE = "key_get_friends_response";
	public static final String KEY_GET_CONVERSATIONS_RESPONSE = "key_get_conversations_response";
	public static final String KEY_SEARCH_USERS_RESPONSE = "key_search_user_response";
	public static final String KEY_GET_COUNTRIES_RESPONSE = "key_get_countries_response";
	public static final String KEY_GET_CITIES_RESPONSE = "key_get_cities_response";
	public static final String KEY_GET_MESSAGES_RESPONSE = "key_get_messages_response";
	public static final String KEY_GET_MEMBER_INFO_RESPONSE = "key_get_member_info_response";
	public static final String KEY_SEND_MESSAGE_RESPONSE = "key_send_message_response";
	public static final String KEY_GET_MESSAGE_RESPONSE = "key_get_message_response";
	public static final String KEY_DELETE_MESSAGES_RESPONSE = "key_delete_messages_response";
	public static final String KEY_MARK_READ_MESSAGE_RESPONSE = "key_mark_read_message_response";
	public static final String KEY_FILE_UPLOAD_RESPONSE = "key_file_upload_response";
	
	public static final String KEY_ERROR_MESSAGES = "key_error_message";
	public static final String KEY_SESSION_ID = "key_session_id";
	public static final String KEY_MEMBER_ID = "key_member_id";
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_PASSWORD = "key_password";
	public static final String KEY_SMILES = "key_smiles";
	
	public static final String KEY_MAX_SMILE_WIDTH = "key_max_smile_width";
	public static final String KEY_MAX_SMILE_HEIGHT = "key_max_smile_height";

	public static final String KEY_FORWARD_MSG_CONTENT = "key_forward_msg_content";
	public static final String KEY_FORWARD_MSG_ATTACHMENT = "key_forward_msg_attachment";
	
	public static final int RESPONSE_SUCCESS = 1;
	public static final int RESPONSE_ERROR = 0;
	
	/**
	 * Its value does not follow the key_ prefix pattern used elsewhere. Keep it exactly as
	 * written, because stored data is looked up by the exact string.
	 */
	public static final String KEY_CONFIG = "__CFG_HTTP_PATH_RES";

    public static final String KEY_SAVED_USERNAME = "key_saved_username";
    public static final String KEY_SAVED_PASSWORD = "key_saved_password";
	public static final String KEY_SHOW_MEMBERSHIP_DIALOG = "key_show_membership_dialog";

	/**
	 * The LAST_ keys are distinct from KEY_SESSION_ID, KEY_MEMBER_ID and KEY_LOGIN_RESPONSE, so
	 * both sets of values can be kept at the same time.
	 */
	public static final String LAST_SESSION_ID = "last_session_id";
	public static final String LAST_MEMBER_ID = "last_member_id";
	public static final String LAST_LOGIN_RESPONSE = "last_login_response";

	public static final String LAST_LOGGED_IN_USER = "last_logged_in_user";

    public static final String PHOTO_FILENAME_BASE_PREFIX_KEY = "photo_filename_base_prefix_key";

	public static final String KEY_FRAGMENT_OPENED_SOURCE = "key_fragment_opened_source";
	
	/**
	 * HISTORY, LIGHTS, SOUND, VIBRATE and NOTIFICATIONS use bare lower-case values with no key_
	 * prefix.
	 */
	public static final String HISTORY = "history";

	public static final String LIGHTS = "lights";

	public static final String SOUND = "sound";

	public static final String VIBRATE = "vibrate";

	public static final String NOTIFICATIONS = "notifications";

    public static final String KEY_LAUNCH_NUMBER = "key_launch_number";
	
	public static final String KEY_ACTION = "key_action";
	
	/**
	 * These two are camel-case values, unlike the snake_case keys above.
	 */
	public static final String ACTION_REGISTRATION_COMPLETE = "registrationComplete";

	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	


}
