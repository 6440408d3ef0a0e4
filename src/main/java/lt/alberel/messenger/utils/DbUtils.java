/*
 * Converts User models to and from database rows. Two builders fill ContentValues using the
 * database column names: one writes profile columns only, and the other adds message and
 * conversation columns. Both mark the row Synced = 1. getUserFromCursor reads the profile columns
 * back into a User, and the attachment map is stored as a Gson JSON string that
 * getHashMapFromString turns back into a map.
 */
package lt.alberel.messenger.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import lt.alberel.messenger.api.HashMapDeserializer;
import lt.alberel.messenger.model.User;

public class DbUtils {

    /**
     * Profile columns only. An update built from these values changes just these columns plus
     * Synced and leaves any message columns untouched.
     */
    public static ContentValues getFriendsContentValuesForUpdate(User friend) {
        ContentValues cv = new ContentValues();
        cv.put("AccountName", friend.getAccountName());
        cv.put("FirstName", friend.getFirstName());
        cv.put("PartnerFirstName", friend.getPartnerFirstName());
        cv.put("UserType_ID", friend.getUserTypeId());
        cv.put("Age", friend.getAge());
        cv.put("PartnerAge", friend.getPartnerAge());
        cv.put("CountryCode", friend.getCountryCode());
        cv.put("Member_ID", friend.getMemberId());
        cv.put("Country_ID", friend.getCountryId());
        cv.put("OtherCity", friend.getOtherCity());
        cv.put("Sex", friend.getSex());
        cv.put("TotalPictures", friend.getTotalPictures());
        cv.put("IsWap", friend.getIsWap());
        cv.put("Login", friend.getLogin());
        cv.put("City_ID", friend.getCityID());
        cv.put("IsOnline", friend.getIsOnline());
        cv.put("Picture", friend.getPicture());
        cv.put("Synced", 1);
        return cv;
    }

    /**
     * Writes the profile columns plus the message fields. TimeStamp is derived from SentDateTime
     * and Attachment from the attachment map, so both derived columns match their sources at the
     * moment of writing.
     */
    public static ContentValues getMessagesOrConversationsValuesForUpdate(User message) {
        ContentValues cv = new ContentValues();
        cv.put("AccountName", message.getAccountName());
        cv.put("FirstName", message.getFirstName());
        cv.put("PartnerFirstName", message.getPartnerFirstName());
        cv.put("UserType_ID", message.getUserTypeId());
        cv.put("Age", message.getAge());
        cv.put("PartnerAge", message.getPartnerAge());
        cv.put("CountryCode", message.getCountryCode());
        cv.put("Member_ID", message.getMemberId());
        cv.put("Country_ID", message.getCountryId());
        cv.put("OtherCity", message.getOtherCity());
        cv.put("Sex", message.getSex());
        cv.put("TotalPictures", message.getTotalPictures());
        cv.put("IsWap", message.getIsWap());
        cv.put("Login", message.getLogin());
        cv.put("City_ID", message.getCityID());
        cv.put("IsOnline", message.getIsOnline());
        Log.e("DBUtils", "COLUMN_PICTURE: " + message.getPicture());
        cv.put("Picture", message.getPicture());
        cv.put("PicturesStatus", message.getPicturesStatus());
        cv.put("Message_ID", message.getMessageId());
        cv.put("Hash_ID", message.getHashId());
        cv.put("Target_ID", message.getTargetId());
        cv.put("Sender_ID", message.getSenderId());
        cv.put("SentDateTime", message.getSendDateTime());
        cv.put("IsResponsed", message.getIsResponsed());
        cv.put("IsRead", message.getIsRead());
        cv.put("IsNewsletter", message.getIsNewsLetter());
        cv.put("IsSympathy", message.getIsSympathy());
        cv.put("IsAdverse", message.getIsAdverse());
        cv.put("Relation_ID", message.getRelationId());
        cv.put("ValidUntil", message.getValidUntil());
        cv.put("ResponseMessage_ID", message.getResponseMessageId());
        cv.put("ShowFullMessage", message.getShowFullMessage());
        cv.put("Content", message.getContent());
        cv.put("ShortContent", message.getShortContent());
        cv.put("Page", message.getPage());
        // Stores SentDateTime as epoch milliseconds, or 0 when the string does not match the
        // expected pattern.
        cv.put("TimeStamp", convertDateToMillis(message.getSendDateTime()));
        // A null attachment map is written as the JSON text null.
        cv.put("Attachment", getStringFromHashMap(message.getAttachment()));
        cv.put("HiddenAsUnpaid", message.getHiddenAsUnpaid());
        cv.put("TotalUnread", message.getTotalUnread());
        cv.put("Synced", 1);
        return cv;
    }

    private static String getStringFromHashMap(HashMap<String, String> attachment) {
        // A new Gson is built on each call, configured the same way as the one in
        // ComplexPreferences.
        Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(HashMap.class, new HashMapDeserializer()).create();
        return gson.toJson(attachment);
    }

    public static HashMap<String, String> getHashMapFromString(String hashMapStr) {
        Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapter(HashMap.class, new HashMapDeserializer()).create();
        // Uses the raw HashMap.class, so the values are whatever the registered HashMap adapter
        // produces. A null input string yields null.
        return gson.fromJson(hashMapStr, HashMap.class);
    }

    /**
     * Returns null when the cursor cannot move to the given position. Any exception while reading,
     * such as a column the cursor lacks, stops filling at that field, but the partly filled User
     * is still returned.
     */
    public static User getUserFromCursor(Cursor cursor, int position) {
        User user = null;
        if (cursor.moveToPosition(position)) {
            user = new User();
            try {
                user.setAccountName(cursor.getString(cursor.getColumnIndex("AccountName")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                user.setPartnerFirstName(cursor.getString(cursor.getColumnIndex("PartnerFirstName")));
                user.setUserTypeId(cursor.getInt(cursor.getColumnIndex("UserType_ID")));
                user.setAge(cursor.getInt(cursor.getColumnIndex("Age")));
                user.setPartnerAge(cursor.getInt(cursor.getColumnIndex("PartnerAge")));
                user.setCountryCode(cursor.getString(cursor.getColumnIndex("CountryCode")));
                user.setMemberId(cursor.getInt(cursor.getColumnIndex("Member_ID")));
                user.setCountryId(cursor.getInt(cursor.getColumnIndex("Country_ID")));
                user.setOtherCity(cursor.getString(cursor.getColumnIndex("OtherCity")));
                user.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
                user.setTotalPictures(cursor.getString(cursor.getColumnIndex("TotalPictures")));
                // IsOnline and IsWap are not read from the row; they are always reset to 0.
                user.setIsOnline(0);
                user.setIsWap(0);
                user.setLogin(cursor.getString(cursor.getColumnIndex("Login")));
                user.setCityID(cursor.getInt(cursor.getColumnIndex("City_ID")));
                user.setPicture(cursor.getString(cursor.getColumnIndex("Picture")));
                Log.e("DBUtils", "SET COLUMN_PICTURE: " + user.getPicture());
                user.setSynced(cursor.getInt(cursor.getColumnIndex("Synced")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Parses with the pattern yyyy-MM-dd HH:mm:ss in the default time zone, using a new formatter
     * on each call. A ParseException leaves millis at 0; for example, a value with only a date
     * part returns 0.
     */
    private static long convertDateToMillis(String dateString) {
        Date date ;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long millis = 0;
        try {
            date = simpleDateFormat.parse(dateString);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
