/*
 * Checks DbUtils conversions between User objects and provider rows, with users parsed from
 * server-shaped JSON using HashMapDeserializer registered for HashMap. A friend written with
 * getFriendsContentValuesForUpdate and read back with getUserFromCursor keeps its profile fields
 * but comes back offline. getMessagesOrConversationsValuesForUpdate turns SentDateTime into
 * TimeStamp milliseconds and stores Attachment as text that getHashMapFromString reads back. It
 * also covers an unreadable date and an empty or absent attachment.
 */
package lt.alberel.messenger.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;

import lt.alberel.messenger.api.HashMapDeserializer;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.provider.DefaultProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The deserializer turns an Attachment sent as an empty JSON array into an empty map, as the
     * plain message below shows.
     */
    private static User fromServer(String json) {
        return new GsonBuilder().registerTypeAdapter(HashMap.class, new HashMapDeserializer()).create().fromJson(json, User.class);
    }

    @Test
    public void friendRowGivesBackTheUserButNotItsOnlineState() {
        // Cleared so the friend inserted below is the only row, at position 0.
        resolver.delete(DefaultProvider.FRIENDS_URI, null, null);
        User friend = fromServer("{\"Member_ID\":3,\"Login\":\"greta\",\"FirstName\":\"Greta\",\"Age\":25,\"Country_ID\":1,"
                + "\"City_ID\":12,\"Sex\":\"2\",\"Picture\":\"greta.png\",\"IsOnline\":1,\"IsWap\":1}");
        // The account is not in the server JSON, so it is set by hand.
        friend.setAccountName("anna");
        resolver.insert(DefaultProvider.FRIENDS_URI, DbUtils.getFriendsContentValuesForUpdate(friend));

        try (Cursor c = resolver.query(DefaultProvider.FRIENDS_URI, null, null, null, null)) {
            // The second argument is the cursor position to read.
            User row = DbUtils.getUserFromCursor(c, 0);
            assertEquals("anna", row.getAccountName());
            assertEquals(3, row.getMemberId());
            assertEquals("greta", row.getLogin());
            assertEquals("Greta", row.getFirstName());
            assertEquals(25, row.getAge());
            assertEquals(1, row.getCountryId());
            assertEquals(12, row.getCityID());
            assertEquals("2", row.getSex());
            assertEquals("greta.png", row.getPicture());
            // IsOnline and IsWap were 1 in the JSON but read back as 0.
            assertEquals(0, row.getIsOnline());
            assertEquals(0, row.getIsWap());
            // Position 1 is past the single row, which gives null.
            assertNull(DbUtils.getUserFromCursor(c, 1));
        }
    }

    @Test
    public void messageRowKeepsItsSendTimeAndAttachment() {
        User message = fromServer("{\"Member_ID\":4,\"Message_ID\":9,\"SentDateTime\":\"2016-05-12 15:04:05\","
                + "\"Content\":\"Attach\",\"Attachment\":{\"holiday.png\":\"holiday.png\"}}");
        // GregorianCalendar months count from 0, so 4 is May; the expected time is in the default
        // time zone, so the date text is read as local time.
        assertEquals(new GregorianCalendar(2016, 4, 12, 15, 4, 5).getTimeInMillis(),
                (long) DbUtils.getMessagesOrConversationsValuesForUpdate(message).getAsLong("TimeStamp"));
        // 12:04:05 must give hour 12 of the day, not hour 0.
        assertEquals(new GregorianCalendar(2016, 4, 12, 12, 4, 5).getTimeInMillis(), (long) DbUtils.getMessagesOrConversationsValuesForUpdate(
                fromServer("{\"SentDateTime\":\"2016-05-12 12:04:05\"}")).getAsLong("TimeStamp"));
        String attachment = DbUtils.getMessagesOrConversationsValuesForUpdate(message).getAsString("Attachment");
        assertEquals(Collections.singletonMap("holiday.png", "holiday.png"), DbUtils.getHashMapFromString(attachment));

        User plain = fromServer("{\"Member_ID\":2,\"SentDateTime\":\"yesterday\",\"Attachment\":[]}");
        // A SentDateTime that can't be parsed, "yesterday", gives a TimeStamp of 0.
        assertEquals(0L, (long) DbUtils.getMessagesOrConversationsValuesForUpdate(plain).getAsLong("TimeStamp"));
        // An Attachment sent as [] is stored as text that reads back as an empty map.
        assertEquals(Collections.emptyMap(), DbUtils.getHashMapFromString(
                DbUtils.getMessagesOrConversationsValuesForUpdate(plain).getAsString("Attachment")));
        // With no Attachment in the JSON, the stored text reads back as null.
        assertNull(DbUtils.getHashMapFromString(DbUtils.getMessagesOrConversationsValuesForUpdate(fromServer("{\"SentDateTime\":\"2016-05-12 15:04:05\"}")).getAsString("Attachment")));
    }
}
