/*
 * Creates and migrates the local SQLite database that the content provider reads and writes, as
 * three tables whose SQL is built from the string constants below. getHelper hands out one shared
 * helper. SQLiteOpenHelper then calls onCreate on a database with no schema yet, and onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION. The first build and the
 * rebuild of versions before 2 both go through createTables. clearDb reuses deleteTables and
 * createTables to remove every row while keeping the schema.
 */
package lt.alberel.messenger.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens Alberel.db and owns its schema of Friends, Conversations and Messages. Conversations and
 * Messages use the same column list. Friends uses the first eighteen of those columns plus Synced.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Each type constant begins with a space so it can follow a column name directly, e.g. "Age" +
     * TEXT_TYPE gives "Age TEXT".
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String INTEGER_PRIMARY_TYPE = " INTEGER PRIMARY KEY";
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    /**
     * Every column except the last is followed by COMMA_SEP, and Synced closes the list without
     * one, because SQLite rejects a comma before the closing parenthesis. _id INTEGER PRIMARY KEY
     * makes _id an alias of SQLite's rowid, so a row inserted without _id gets a new id, and that
     * is the id SQLiteDatabase.insert returns to the provider.
     */
    private static final String SQL_CREATE_FRIENDS_ENTRIES =
            "CREATE TABLE " + "Friends" + " (" +
                    "_id" + INTEGER_PRIMARY_TYPE + COMMA_SEP +
                    "AccountName" + TEXT_TYPE + COMMA_SEP +
                    "FirstName" + TEXT_TYPE + COMMA_SEP +
                    "PartnerFirstName" + TEXT_TYPE + COMMA_SEP +
                    "UserType_ID" + TEXT_TYPE + COMMA_SEP +
                    "Age" + TEXT_TYPE + COMMA_SEP +
                    "PartnerAge" + TEXT_TYPE + COMMA_SEP +
                    "CountryCode" + TEXT_TYPE + COMMA_SEP +
                    "Country_ID" + TEXT_TYPE + COMMA_SEP +
                    "Member_ID" + TEXT_TYPE + COMMA_SEP +
                    "OtherCity" + TEXT_TYPE + COMMA_SEP +
                    "Sex" + TEXT_TYPE + COMMA_SEP +
                    "TotalPictures" + TEXT_TYPE + COMMA_SEP +
                    "IsWap" + TEXT_TYPE + COMMA_SEP +
                    "Login" + TEXT_TYPE + COMMA_SEP +
                    "City_ID" + TEXT_TYPE + COMMA_SEP +
                    "IsOnline" + TEXT_TYPE + COMMA_SEP +
                    "Picture" + TEXT_TYPE + COMMA_SEP +
                    "Synced" + INTEGER_TYPE +
                    " )";

    /**
     * Only Page, TimeStamp and Synced are INTEGER here, and every other column is TEXT, so ORDER
     * BY on a TEXT column compares strings, e.g. "10" sorts before "9". TotalUnread is also the
     * column that onUpgrade adds to version-2 databases, so this list and the ALTER statements
     * there must stay in step.
     */
    private static final String SQL_CREATE_CONVERSATIONS_ENTRIES =
            "CREATE TABLE " + "Conversations" + " (" +
                    "_id" + INTEGER_PRIMARY_TYPE + COMMA_SEP +
                    "AccountName" + TEXT_TYPE + COMMA_SEP +
                    "FirstName" + TEXT_TYPE + COMMA_SEP +
                    "PartnerFirstName" + TEXT_TYPE + COMMA_SEP +
                    "UserType_ID" + TEXT_TYPE + COMMA_SEP +
                    "Age" + TEXT_TYPE + COMMA_SEP +
                    "PartnerAge" + TEXT_TYPE + COMMA_SEP +
                    "CountryCode" + TEXT_TYPE + COMMA_SEP +
                    "Country_ID" + TEXT_TYPE + COMMA_SEP +
                    "Member_ID" + TEXT_TYPE + COMMA_SEP +
                    "OtherCity" + TEXT_TYPE + COMMA_SEP +
                    "Sex" + TEXT_TYPE + COMMA_SEP +
                    "TotalPictures" + TEXT_TYPE + COMMA_SEP +
                    "IsWap" + TEXT_TYPE + COMMA_SEP +
                    "Login" + TEXT_TYPE + COMMA_SEP +
                    "City_ID" + TEXT_TYPE + COMMA_SEP +
                    "IsOnline" + TEXT_TYPE + COMMA_SEP +
                    "Picture" + TEXT_TYPE + COMMA_SEP +
                    "PicturesStatus" + TEXT_TYPE + COMMA_SEP +
                    "Message_ID" + TEXT_TYPE + COMMA_SEP +
                    "Hash_ID" + TEXT_TYPE + COMMA_SEP +
                    "Target_ID" + TEXT_TYPE + COMMA_SEP +
                    "Sender_ID" + TEXT_TYPE + COMMA_SEP +
                    "SentDateTime" + TEXT_TYPE + COMMA_SEP +
                    "IsResponsed" + TEXT_TYPE + COMMA_SEP +
                    "IsRead" + TEXT_TYPE + COMMA_SEP +
                    "IsNewsletter" + TEXT_TYPE + COMMA_SEP +
                    "IsSympathy" + TEXT_TYPE + COMMA_SEP +
                    "IsAdverse" + TEXT_TYPE + COMMA_SEP +
                    "Relation_ID" + TEXT_TYPE + COMMA_SEP +
                    "ValidUntil" + TEXT_TYPE + COMMA_SEP +
                    "ResponseMessage_ID" + TEXT_TYPE + COMMA_SEP +
                    "ShowFullMessage" + TEXT_TYPE + COMMA_SEP +
                    "Content" + TEXT_TYPE + COMMA_SEP +
                    "ShortContent" + TEXT_TYPE + COMMA_SEP +
                    "Attachment" + TEXT_TYPE + COMMA_SEP +
                    "Page" + INTEGER_TYPE + COMMA_SEP +
                    "TimeStamp" + INTEGER_TYPE + COMMA_SEP +
                    "HiddenAsUnpaid" + TEXT_TYPE + COMMA_SEP +
                    "TotalUnread" + TEXT_TYPE + COMMA_SEP +
                    "Synced" + INTEGER_TYPE +
                    " )";

    /**
     * Same column list as Conversations, written out separately, so a column change has to be made
     * in both strings and in onUpgrade.
     */
    private static final String SQL_CREATE_MESSAGES_ENTRIES =
            "CREATE TABLE " + "Messages" + " (" +
                    "_id" + INTEGER_PRIMARY_TYPE + COMMA_SEP +
                    "AccountName" + TEXT_TYPE + COMMA_SEP +
                    "FirstName" + TEXT_TYPE + COMMA_SEP +
                    "PartnerFirstName" + TEXT_TYPE + COMMA_SEP +
                    "UserType_ID" + TEXT_TYPE + COMMA_SEP +
                    "Age" + TEXT_TYPE + COMMA_SEP +
                    "PartnerAge" + TEXT_TYPE + COMMA_SEP +
                    "CountryCode" + TEXT_TYPE + COMMA_SEP +
                    "Country_ID" + TEXT_TYPE + COMMA_SEP +
                    "Member_ID" + TEXT_TYPE + COMMA_SEP +
                    "OtherCity" + TEXT_TYPE + COMMA_SEP +
                    "Sex" + TEXT_TYPE + COMMA_SEP +
                    "TotalPictures" + TEXT_TYPE + COMMA_SEP +
                    "IsWap" + TEXT_TYPE + COMMA_SEP +
                    "Login" + TEXT_TYPE + COMMA_SEP +
                    "City_ID" + TEXT_TYPE + COMMA_SEP +
                    "IsOnline" + TEXT_TYPE + COMMA_SEP +
                    "Picture" + TEXT_TYPE + COMMA_SEP +
                    "PicturesStatus" + TEXT_TYPE + COMMA_SEP +
                    "Message_ID" + TEXT_TYPE + COMMA_SEP +
                    "Hash_ID" + TEXT_TYPE + COMMA_SEP +
                    "Target_ID" + TEXT_TYPE + COMMA_SEP +
                    "Sender_ID" + TEXT_TYPE + COMMA_SEP +
                    "SentDateTime" + TEXT_TYPE + COMMA_SEP +
                    "IsResponsed" + TEXT_TYPE + COMMA_SEP +
                    "IsRead" + TEXT_TYPE + COMMA_SEP +
                    "IsNewsletter" + TEXT_TYPE + COMMA_SEP +
                    "IsSympathy" + TEXT_TYPE + COMMA_SEP +
                    "IsAdverse" + TEXT_TYPE + COMMA_SEP +
                    "Relation_ID" + TEXT_TYPE + COMMA_SEP +
                    "ValidUntil" + TEXT_TYPE + COMMA_SEP +
                    "ResponseMessage_ID" + TEXT_TYPE + COMMA_SEP +
                    "ShowFullMessage" + TEXT_TYPE + COMMA_SEP +
                    "Content" + TEXT_TYPE + COMMA_SEP +
                    "ShortContent" + TEXT_TYPE + COMMA_SEP +
                    "Attachment" + TEXT_TYPE + COMMA_SEP +
                    "Page" + INTEGER_TYPE + COMMA_SEP +
                    "TimeStamp" + INTEGER_TYPE + COMMA_SEP +
                    "HiddenAsUnpaid" + TEXT_TYPE + COMMA_SEP +
                    "TotalUnread" + TEXT_TYPE + COMMA_SEP +
                    "Synced" + INTEGER_TYPE +
                    " )";

    /**
     * IF EXISTS lets deleteTables run when any of the three tables is absent without throwing.
     */
    private static final String SQL_DELETE_FRIENDS_ENTRIES =
            "DROP TABLE IF EXISTS " + "Friends";

    private static final String SQL_DELETE_CONVERSATIONS_ENTRIES =
            "DROP TABLE IF EXISTS " + "Conversations";

    private static final String SQL_DELETE_MESSAGES_ENTRIES =
            "DROP TABLE IF EXISTS " + "Messages";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "Alberel.db";

    /**
     * Shared helper set once by getHelper and returned to every later caller, including the
     * provider.
     */
    private static DbHelper instance;

    /**
     * The constructor does not open the file. Opening, and any onCreate or onUpgrade call, happens
     * on the first getReadableDatabase or getWritableDatabase. The null factory gives default
     * cursors.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Because the method is static synchronized, both null checks run while holding the DbHelper
     * class lock. The context of the first caller is kept, and contexts passed later are ignored.
     */
    public static synchronized DbHelper getHelper(Context context) {

        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Called by SQLiteOpenHelper only for a database that has no schema version yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions before 2 are rebuilt from scratch; version 2 only lacks the TotalUnread column
        if (oldVersion < 2) {
            // The drop must come first because the CREATE statements have no IF NOT EXISTS. This
            // path discards all stored rows and rebuilds with the current columns, TotalUnread
            // included.
            deleteTables(db);
            onCreate(db);
        } else if (oldVersion == 2) {
            // Friends gets no ALTER because it has no TotalUnread column. ADD COLUMN appends
            // TotalUnread after Synced, so its position differs from a freshly created table, and
            // reading columns by name sees no difference.
            db.execSQL("ALTER TABLE " + "Conversations" + " ADD COLUMN " + "TotalUnread" + TEXT_TYPE);
            db.execSQL("ALTER TABLE " + "Messages" + " ADD COLUMN " + "TotalUnread" + TEXT_TYPE);
        }
    }

    /**
     * Routes downgrades into onUpgrade. With oldVersion 3 or higher neither branch there matches,
     * so a downgrade from, say, version 4 leaves the tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * None of the tables references another, so the drop order does not matter.
     */
    public void deleteTables(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_FRIENDS_ENTRIES);
        db.execSQL(SQL_DELETE_CONVERSATIONS_ENTRIES);
        db.execSQL(SQL_DELETE_MESSAGES_ENTRIES);
    }

    /**
     * Throws if any of the tables already exists, so it is only called on an empty database
     * (onCreate) or right after deleteTables.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_FRIENDS_ENTRIES);
        db.execSQL(SQL_CREATE_CONVERSATIONS_ENTRIES);
        db.execSQL(SQL_CREATE_MESSAGES_ENTRIES);
    }

    /**
     * getWritableDatabase may first run onCreate or onUpgrade. The tables are then dropped and
     * recreated, so all rows are lost. No change notification is sent here, so cursors obtained
     * through the provider are not told.
     */
    public void clearDb() {
        SQLiteDatabase db = getWritableDatabase();
        deleteTables(db);
        createTables(db);
    }

}
