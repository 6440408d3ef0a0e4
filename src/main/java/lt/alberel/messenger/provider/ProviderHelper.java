/*
 * Runs one content-provider job off the main thread, picked by the operation type given to the
 * constructor, and each constructor fills only the fields that job reads. Friends, conversations
 * and messages are written row by row: query by key, then insert if nothing matched or update the
 * first match by its _id. Each row's picture is downloaded into the app's files directory before
 * the row is written. Smile downloads also raise the stored largest smile width and height. A
 * failure on one row is logged, and the loop goes on to the next row.
 */
package lt.alberel.messenger.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.DbUtils;
import lt.alberel.messenger.utils.Logger;

import org.apache.commons.io.FileUtils;

public class ProviderHelper extends AsyncTask<Void, Void, Void> {

    /**
     * Only the values are used, as image file names for saveSmiles; the keys are ignored.
     */
    private Map<String, String> mSmiles;
    private List<User> mUsers;
    private ContentResolver mContentResolver;
    private String mAccountName, mPhotoFileNameBasePrefix;
    private Context mContext;
    private Long mMessageId;
    /**
     * Read only by updateConversations, which stamps it on every user before building the row
     * values.
     */
    private int mPage;
    private ComplexPreferences mPreferences;

    private int mOperationType;

    /**
     * Codes compared against mOperationType in doInBackground; any other value makes the task do
     * nothing.
     */
    public static int FRIENDS_BACKUP = 0;
    public static int CONVERSATION_BACKUP = 1;
    public static int MESSAGES_BACKUP = 2;
    public static int SMILES_BACKUP = 3;
    public static int MESSAGE_DELETE = 5;
    /**
     * Second argument of saveFile: it picks the remote folder, and only SMILE_TYPE updates the
     * stored smile size limits.
     */
    public static int SMILE_TYPE = 1;
    public static int AVATAR_TYPE = 0;

    /**
     * Used for the friends, conversations and messages jobs. The photo base prefix is read once
     * here, so a later preference change does not reach an instance that already exists.
     */
    public ProviderHelper(Context context, int operationType, List<User> users, String accountName, int page) {
        this.mContext = context;
        this.mUsers = users;
        this.mAccountName = accountName;
        this.mPage = page;
        this.mOperationType = operationType;
        mContentResolver = context.getContentResolver();
        mPreferences = ComplexPreferences.getDefaultComplexPreferences(mContext);
        mPhotoFileNameBasePrefix = mPreferences.getString("photo_filename_base_prefix_key", "http://static1.example/");
    }

    /**
     * Used for SMILES_BACKUP; the user list and account name stay null.
     */
    public ProviderHelper(Context context, int operationType, Map<String, String> smiles) {
        this.mContext = context;
        this.mSmiles = smiles;
        this.mOperationType = operationType;
        mContentResolver = context.getContentResolver();
        mPreferences = ComplexPreferences.getDefaultComplexPreferences(mContext);
        mPhotoFileNameBasePrefix = mPreferences.getString("photo_filename_base_prefix_key", "http://static1.example/");
    }

    /**
     * Used for MESSAGE_DELETE, with the provider's Message_ID of the row to remove.
     */
    public ProviderHelper(Context context, int operationType, Long messageId, String accountName) {
        this.mContext = context;
        this.mMessageId = messageId;
        this.mAccountName = accountName;
        this.mOperationType = operationType;
        mContentResolver = context.getContentResolver();
        mPreferences = ComplexPreferences.getDefaultComplexPreferences(mContext);
        mPhotoFileNameBasePrefix = mPreferences.getString("photo_filename_base_prefix_key", "http://static1.example/");
    }

    /**
     * Sets neither users nor smiles, so doInBackground only works for a job that needs neither of
     * them.
     */
    public ProviderHelper(Context context, int operationType, String accountName) {
        this.mContext = context;
        this.mAccountName = accountName;
        this.mOperationType = operationType;
        mContentResolver = context.getContentResolver();
        mPreferences = ComplexPreferences.getDefaultComplexPreferences(mContext);
        mPhotoFileNameBasePrefix = mPreferences.getString("photo_filename_base_prefix_key", "http://static1.example/");
    }

    /**
     * deleteAllAccountData is never reached from here and must be called directly.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (mOperationType == FRIENDS_BACKUP) {
            processFriendsSynchronization(mUsers, mAccountName);
        } else if (mOperationType == CONVERSATION_BACKUP) {
            updateConversations(mUsers, mAccountName, mPage);
        } else if (mOperationType == MESSAGES_BACKUP) {
            updateMessages(mUsers, mAccountName);
        } else if (mOperationType == SMILES_BACKUP) {
            saveSmiles(mSmiles);
        } else if (mOperationType == MESSAGE_DELETE) {
            deleteMessage(mAccountName, mMessageId);
        }
        return null;
    }

    /**
     * The order matters. Every friend of the account is first set to Synced 0, then the incoming
     * list is upserted, and any row whose Synced is still 0 afterwards is deleted. If the steps
     * were swapped, fresh rows could be removed or stale ones kept.
     */
    public void processFriendsSynchronization(List<User> users, String accountName) {
        markAllFriendsInDbNotSynced(accountName);
        updateFriends(users, accountName);
        deleteAllNotSyncedFriends(accountName);
    }

    /**
     * Inserts or updates the given friends in the provider.
     *
     * @param users List of friends
     */
    public void updateFriends(List<User> users, String accountName) {
        // User objects are changed in place: the account name is set on each one before its values
        // are built.
        ContentValues values;
        for (User user : users) {
            user.setAccountName(accountName);
            if(user.getPicture() != null){
                saveFile(user.getPicture(), AVATAR_TYPE);
            }
            values = DbUtils.getFriendsContentValuesForUpdate(user);
            try {
                // Friends are unique per Member_ID within an account, so the same member under two
                // accounts gets two rows.
                Cursor cursor = mContentResolver.query(DefaultProvider.FRIENDS_URI, null, "Member_ID = ? AND AccountName = ?", new String[]{String.valueOf(user.getMemberId()), accountName}, null);
                if (!cursor.moveToFirst()) {
                    Uri uri = mContentResolver.insert(DefaultProvider.FRIENDS_URI, values);
                    Logger.d("Insert user success. Inserted with uri: " + uri.toString());
                } else {
                    // Only the first match is updated; any other rows with the same key are left
                    // as they are.
                    int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                    mContentResolver.update(DefaultProvider.FRIENDS_URI, values, "_id = ?", new String[]{String.valueOf(itemId)});
                    Logger.d("User update success. Updated user id: " + String.valueOf(itemId));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.e("Insert or update user failed. Error: " + e.getMessage());
            }
        }
    }

    /**
     * Same upsert pattern as updateFriends, but on the conversations table and with the page
     * number stored on each user.
     */
    public void updateConversations(List<User> users, String accountName, int page) {
        ContentValues values;
        for (User user : users) {
            user.setAccountName(accountName);
            user.setPage(page);
            if(user.getPicture() != null){
                saveFile(user.getPicture(), AVATAR_TYPE);
            }
            values = DbUtils.getMessagesOrConversationsValuesForUpdate(user);
            try {
                // One conversation row per member per account. A later page for the same member
                // overwrites the row rather than adding a new one.
                Cursor cursor = mContentResolver.query(DefaultProvider.CONVERSATIONS_URI, null, "Member_ID = ? AND AccountName = ?", new String[]{String.valueOf(user.getMemberId()), accountName}, null);
                if (!cursor.moveToFirst()) {
                    Uri uri = mContentResolver.insert(DefaultProvider.CONVERSATIONS_URI, values);
                    Logger.d("Insert conversation success. Inserted with uri: " + uri.toString());
                } else {
                    int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                    mContentResolver.update(DefaultProvider.CONVERSATIONS_URI, values, "_id = ?", new String[]{String.valueOf(itemId)});
                    Logger.d("Conversation update success. Updated conversation id: " + String.valueOf(itemId));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.e("Insert or update conversation failed. Error: " + e.getMessage());
            }
        }
    }

    /**
     * Unlike conversations, message rows are keyed by Message_ID, so several messages from one
     * member each get their own row.
     */
    public void updateMessages(List<User> users, String accountName) {
        ContentValues values;
        for (User user : users) {
            user.setAccountName(accountName);
            if(user.getPicture() != null){
                saveFile(user.getPicture(), AVATAR_TYPE);
            }
            values = DbUtils.getMessagesOrConversationsValuesForUpdate(user);
            try {
                Cursor cursor = mContentResolver.query(DefaultProvider.MESSAGES_URI, null, "AccountName = ? AND Message_ID = ?", new String[]{accountName, String.valueOf(user.getMessageId())}, null);
                if (!cursor.moveToFirst()) {
                    Uri uri = mContentResolver.insert(DefaultProvider.MESSAGES_URI, values);
                    Logger.d("Insert message success. Inserted with uri: " + uri.toString());
                } else {
                    int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                    mContentResolver.update(DefaultProvider.MESSAGES_URI, values, "_id = ?", new String[]{String.valueOf(itemId)});
                    Logger.d("Message update success. Updated message id: " + String.valueOf(itemId));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.e("Insert or update message failed. Error: " + e.getMessage());
            }
        }
    }

    /**
     * Clears messages, friends and conversations for the account in that order. One try covers all
     * three, so if an earlier delete throws, the later tables are not cleared.
     */
    public void deleteAllAccountData(String accountName) {
        try {
            int count;
            count = mContentResolver.delete(DefaultProvider.MESSAGES_URI, "AccountName = ?", new String[]{accountName});
            Logger.d("Messages deleted: " + String.valueOf(count));
            count = mContentResolver.delete(DefaultProvider.FRIENDS_URI, "AccountName = ?", new String[]{accountName});
            Logger.d("Friends deleted: " + String.valueOf(count));
            count = mContentResolver.delete(DefaultProvider.CONVERSATIONS_URI, "AccountName = ?", new String[]{accountName});
            Logger.d("Conversations deleted: " + String.valueOf(count));
        } catch (Exception e) {
            Logger.e("Delete error: " + e.getMessage());
        }
    }

    /**
     * Looks up the internal _id first and then deletes by it, so at most one row is removed even
     * if several share the Message_ID.
     */
    public void deleteMessage(String accountName, Long messageId) {
        try {
            Cursor cursor = mContentResolver.query(DefaultProvider.MESSAGES_URI, null, "AccountName = ? AND Message_ID = ?", new String[]{accountName, String.valueOf(messageId)}, null);
            // When no row matches, nothing is deleted.
            if (cursor.moveToFirst()) {
                int count = mContentResolver.delete(DefaultProvider.MESSAGES_URI, "_id = ?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});
                Logger.d("Message deleted: " + String.valueOf(count));
            }
            cursor.close();
        } catch (Exception e) {
            Logger.e("Delete message failed. Error: " + e.getMessage());
        }
    }

    /**
     * Downloads a remote image once and caches it under its bare file name. A file that already
     * exists is never fetched again, even if the remote copy changed.
     */
    private void saveFile(String fileName, int type) {
        if ((fileName == null)||(fileName.isEmpty())) {
            return;
        }

        // Avatars come from the ltbn/ folder and smiles from img/smiles/, both under the
        // configured base prefix.
        String url = mPhotoFileNameBasePrefix + "ltbn/" + fileName;
        if (type == SMILE_TYPE) {
            url = mPhotoFileNameBasePrefix + "img/smiles/" + fileName;
        }

        File filesDir = mContext.getFilesDir();
        // Both types share the files directory, so an avatar and a smile with the same name map to
        // one local file, and whichever is saved first is kept.
        File file = new File(filesDir, fileName);

        // A name such as ../x would resolve outside filesDir, so the download is skipped and only
        // logged.
        if (!isInsideDirectory(filesDir, file)) {
            Logger.e("File name " + fileName + " points outside of " + filesDir.getPath());
            return;
        }

        // A failed download is logged at debug level only, and the caller is not told.
        if (!file.exists()) {
            Logger.d("File " + file.getPath() + " not exists. Starting download ...");
            try {
                FileUtils.copyURLToFile(new URL(url), file);
                saveMaxSmileSize(type, file);
            } catch (IOException e) {
                Logger.d(e.getMessage());
            }
        } else {
            Logger.d("File " + file.getPath() + " exists.");
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved before the check. A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as files2 from passing the prefix test
            // for files. filesDir itself also fails, because its canonical path lacks the
            // separator.
            String basePath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each call downloads the smiles one after another, since saveFile runs on the calling thread.
     */
    private void saveSmiles(Map<String, String> smiles) {
        for (Map.Entry<String, String> entry : smiles.entrySet()) {
            saveFile(entry.getValue(), SMILE_TYPE);
        }

    }

    /**
     * Keeps running maxima across all smiles ever downloaded. Each value is raised and never
     * lowered, and width and height are checked separately.
     */
    private void saveMaxSmileSize(int type, File file) throws IOException {
        if (type == SMILE_TYPE) {
            FileInputStream in = new FileInputStream(file);
            Bitmap smile = BitmapFactory.decodeStream(in);
            in.close();
            // Both default to 0, so the first smile that decodes sets both limits. For example,
            // with stored 24 by 24 and a new 32 by 16 smile, the width becomes 32 and the height
            // stays 24.
            int maxWidth = mPreferences.getInt("key_max_smile_width", 0);
            int maxHeight = mPreferences.getInt("key_max_smile_height", 0);

            // decodeStream yields null for data it cannot decode, and that file leaves the limits
            // unchanged.
            if (smile != null) {
                if (smile.getWidth() > maxWidth) {
                    mPreferences.putInt("key_max_smile_width", smile.getWidth());
                }
                if (smile.getHeight() > maxHeight) {
                    mPreferences.putInt("key_max_smile_height", smile.getHeight());
                }
            }
        }
    }

    /**
     * Marks rows one at a time by _id. If this throws partway through, only part of the rows carry
     * Synced 0 when deleteAllNotSyncedFriends runs.
     */
    private void markAllFriendsInDbNotSynced(String accountName) {
        try {
            ContentValues values = new ContentValues();
            values.put("Synced", 0);
            // Rows of other accounts are not touched, so syncing one account never removes another
            // account's friends.
            Cursor cursor = mContentResolver.query(DefaultProvider.FRIENDS_URI, null, "AccountName = ?", new String[]{accountName}, null);
            while (cursor.moveToNext()) {
                int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                mContentResolver.update(DefaultProvider.FRIENDS_URI, values, "_id = ?", new String[]{String.valueOf(itemId)});
                Logger.d("User set not synced. Updated user id: " + String.valueOf(itemId));
            }
            cursor.close();
        } catch (Exception e) {
            Logger.e("Items were not set not synced. Error: " + e.getMessage());
        }
    }

    /**
     * Deletes only rows whose Synced value is still 0. Which rows those are depends on what the
     * values from getFriendsContentValuesForUpdate write during updateFriends.
     */
    private void deleteAllNotSyncedFriends(String accountName) {
        try {
            int count = mContentResolver.delete(DefaultProvider.FRIENDS_URI, "AccountName = ? AND Synced = ?", new String[]{accountName, "0"});
            Logger.d("Deleted items count: " + String.valueOf(count));
        } catch (Exception e) {
            Logger.e("Item was not deleted. Error: " + e.getMessage());
        }
    }
}
