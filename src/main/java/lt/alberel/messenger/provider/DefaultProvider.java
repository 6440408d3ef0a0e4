/*
 * Exposes the three tables of the shared DbHelper database through content Uris, with one
 * collection Uri per table and an item form that ends in a numeric row id. Each operation matches
 * the Uri with the static UriMatcher and picks the table. For item Uris it adds an _id condition
 * to the caller's selection. Writes go to getWritableDatabase and then call notifyChange, while
 * query registers its cursor on the requested Uri, so open cursors learn of later inserts, updates
 * and deletes. onCreate has to run before any operation because it sets mDbHelper.
 */
package lt.alberel.messenger.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DefaultProvider extends ContentProvider {

    public static final String CONTENT_AUTHORITY = "com.pazintysxxx.android.datasync.provider";

    public static final String ACCOUNT_TYPE = "pazintysxxx.com";

    private static final String FRIENDS_BASE_PATH = "friends";
    private static final String CONVERSATIONS_BASE_PATH = "conversations";
    private static final String MESSAGES_BASE_PATH = "messages";

    public static final Uri FRIENDS_URI = Uri.parse("content://" + CONTENT_AUTHORITY
            + "/" + FRIENDS_BASE_PATH);

    public static final Uri CONVERSATIONS_URI = Uri.parse("content://" + CONTENT_AUTHORITY
            + "/" + CONVERSATIONS_BASE_PATH);

    public static final Uri MESSAGES_URI = Uri.parse("content://" + CONTENT_AUTHORITY
            + "/" + MESSAGES_BASE_PATH);

    // used for the UriMatcher
    private static final int FRIENDS = 10;
    /**
     * Each collection code ends in 0 and its item code in 1. Every code must be distinct and
     * differ from UriMatcher.NO_MATCH (-1).
     */
    private static final int FRIEND_ID = 11;

    private static final int CONVERSATIONS = 20;
    private static final int CONVERSATION_ID = 21;

    private static final int MESSAGES = 30;
    private static final int MESSAGE_ID = 31;

    private DbHelper mDbHelper;

    /**
     * Any Uri not added below, including the bare authority, matches as NO_MATCH and reaches the
     * default branches that throw.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(CONTENT_AUTHORITY, FRIENDS_BASE_PATH, FRIENDS);
        // "#" matches only a segment of digits, so friends/12 gives FRIEND_ID while friends/abc
        // matches nothing. Item ids are therefore numeric when they are concatenated into SQL
        // below.
        sURIMatcher.addURI(CONTENT_AUTHORITY, FRIENDS_BASE_PATH + "/#", FRIEND_ID);

        sURIMatcher.addURI(CONTENT_AUTHORITY, CONVERSATIONS_BASE_PATH, CONVERSATIONS);
        sURIMatcher.addURI(CONTENT_AUTHORITY, CONVERSATIONS_BASE_PATH + "/#", CONVERSATION_ID);

        sURIMatcher.addURI(CONTENT_AUTHORITY, MESSAGES_BASE_PATH, MESSAGES);
        sURIMatcher.addURI(CONTENT_AUTHORITY, MESSAGES_BASE_PATH + "/#", MESSAGE_ID);
    }

    /**
     * Only fetches the shared helper. Opening the database waits until the first query or write.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = DbHelper.getHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Strict mode makes the builder validate the caller's selection before the query runs.
        queryBuilder.setStrict(true);

        switch (sURIMatcher.match(uri)) {
            case FRIENDS:
                queryBuilder.setTables("Friends");
                break;
            // The builder ANDs the appended _id condition with the caller's selection, so
            // friends/12 with selection IsOnline = ? returns row 12 only if it also matches.
            case FRIEND_ID:
                queryBuilder.setTables("Friends");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + " = " + uri.getLastPathSegment());
                break;
            case CONVERSATIONS:
                queryBuilder.setTables("Conversations");
                break;
            case CONVERSATION_ID:
                queryBuilder.setTables("Conversations");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + " = " + uri.getLastPathSegment());
                break;
            case MESSAGES:
                queryBuilder.setTables("Messages");
                break;
            case MESSAGE_ID:
                queryBuilder.setTables("Messages");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        // No GROUP BY or HAVING. Reads use the readable database from the same shared helper that
        // the writes use.
        Cursor cursor = queryBuilder.query(mDbHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);

        // The cursor is registered for its Uri and that Uri's descendants, so a notifyChange on
        // friends/12 also reaches a cursor opened on friends.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Only collection Uris are accepted here. An item Uri such as friends/12 falls to the
        // default branch and throws.
        int uriType = sURIMatcher.match(uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();

        Uri returnUri;

        long id;

        switch (uriType) {
            case FRIENDS:
                // SQLiteDatabase.insert returns the new rowid, which equals _id, or -1 if the row
                // could not be inserted, in which case the Uri ends in "/-1".
                id = sqlDB.insert("Friends", "", values);
                // The result is the row's Uri, such as FRIENDS_URI + "/12".
                returnUri = Uri.parse(FRIENDS_URI + "/" + id);
                break;
            case CONVERSATIONS:
                id = sqlDB.insert("Conversations", "", values);
                returnUri = Uri.parse(CONVERSATIONS_URI + "/" + id);
                break;
            case MESSAGES:
                id = sqlDB.insert("Messages", "", values);
                returnUri = Uri.parse(MESSAGES_URI + "/" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The new row's Uri is notified, and because it descends from the collection Uri, cursors
        // opened on the collection are notified as well.
        getContext().getContentResolver().notifyChange(returnUri, null);

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();

        int rowsDeleted;
        String id;

        switch (uriType) {
            case FRIENDS:
                // A null selection here removes every row of Friends.
                rowsDeleted = sqlDB.delete("Friends", selection, selectionArgs);
                break;
            case FRIEND_ID:
                id = uri.getLastPathSegment();

                // With an empty selection, selectionArgs are dropped because the _id condition has
                // no placeholders. Otherwise the parentheses keep an OR in the caller's selection
                // inside the id filter, e.g. _id=5 AND (IsRead = ? OR Synced = 0).
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("Friends",
                            "_id" + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("Friends",
                            "_id" + "=" + id + " AND (" + selection + ")", selectionArgs);
                }
                break;
            case CONVERSATIONS:
                rowsDeleted = sqlDB.delete("Conversations", selection, selectionArgs);
                break;
            case CONVERSATION_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("Conversations",
                            "_id" + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("Conversations",
                            "_id" + "=" + id + " AND (" + selection + ")", selectionArgs);
                }
                break;
            case MESSAGES:
                rowsDeleted = sqlDB.delete("Messages", selection, selectionArgs);
                break;
            case MESSAGE_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("Messages",
                            "_id" + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("Messages",
                            "_id" + "=" + id + " AND (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The notification is sent for the requested Uri even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);

        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();

        int rowsUpdated;
        String id;

        switch (uriType) {
            case FRIENDS:
                // Same selection rules as delete. A null selection updates every row of Friends
                // with values.
                rowsUpdated = sqlDB.update("Friends", values, selection, selectionArgs);
                break;
            case FRIEND_ID:
                id = uri.getLastPathSegment();

                // Lower-case "and" behaves the same as "AND" in delete, since SQL keywords are
                // case-insensitive.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("Friends", values,
                            "_id" + "=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("Friends", values,
                            "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            case CONVERSATIONS:
                rowsUpdated = sqlDB.update("Conversations", values, selection, selectionArgs);
                break;
            case CONVERSATION_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("Conversations", values,
                            "_id" + "=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("Conversations", values,
                            "_id" + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            case MESSAGES:
                rowsUpdated = sqlDB.update("Messages", values, selection, selectionArgs);
                break;
            case MESSAGE_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("Messages", values,
                            "_id" + "=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("Messages", values,
                            "_id" + "=" + id + " and ("
                                    + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // As in delete, notifyChange runs whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    /**
     * No MIME type is reported for any Uri, whether it matches or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

}
