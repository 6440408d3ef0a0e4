/*
 * Sync adapter that, for the account matching the last logged-in user, asks the injected
 * ApiController to fetch friends and then conversations newer than the saved history window. The
 * interval constants express one period in seconds, in minutes and as the minute-to-second factor.
 * SyncService builds its shared instance with the ApiController constructor.
 */
package lt.alberel.messenger.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Constants;
import lt.alberel.messenger.utils.Logger;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    // Interval of 20 hours (72000 s)
    public static final long SYNC_INTERVAL = 72000L;
    /**
     * The same 20 hours as SYNC_INTERVAL: 72000 s / 60 = 1200 minutes.
     */
    public static final long SYNC_INTERVAL_IN_MINUTES = 1200L;
    public static final long SECONDS_PER_MINUTE = 60L;
    ContentResolver mContentResolver;
    ComplexPreferences mPreferences;
    ApiController mApiController;

    public SyncAdapter(Context context, boolean autoInitialize, ApiController apiController) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        mPreferences = ComplexPreferences.getDefaultComplexPreferences(context);
        mApiController = apiController;
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Accounts whose name differs from the saved last_logged_in_user are skipped without any
        // request.
        String lastLoggedInUser = mPreferences.getString("last_logged_in_user", "");
        if (account.name.equals(lastLoggedInUser)) {
            Logger.d("Syncing account: " + account.name);
            mApiController.getFriends();
            // The same history cut-off as the conversations screen.
            mApiController.getConversations(1, (System.currentTimeMillis() / 1000)
                    - mPreferences.getLong("history", Constants.MONTH));
        }
    }
}
