/*
 * Checks that logging in adds one account of DefaultProvider.ACCOUNT_TYPE that is syncable, syncs
 * automatically and has a periodic sync at SyncAdapter.SYNC_INTERVAL. It also checks that
 * SyncService's binder runs a sync for that account. Each sync is started by calling startSync on
 * the binder through reflection, with a proxy implementing ISyncContext that notes when onFinished
 * is called. A sync for tomas, an account never logged in, runs first. Only anna's sync may
 * broadcast action.get_friends, and both tables must get rows.
 */
package lt.alberel.messenger.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import lt.alberel.messenger.AppTestBase;
import lt.alberel.messenger.provider.DefaultProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceTest extends AppTestBase {

    /** Starts a sync through the adapter's binder as the system's sync manager does, and waits for its end. */
    private static void sync(IBinder binder, Account account) throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        // ISyncContext and ISyncAdapter are hidden framework interfaces, so they are looked up by
        // name.
        Class<?> contextClass = Class.forName("android.content.ISyncContext");
        // The handler returns null for every method and only watches for onFinished.
        Object syncContext = Proxy.newProxyInstance(contextClass.getClassLoader(), new Class<?>[]{contextClass}, (p, m, a) -> {
            if (m.getName().equals("onFinished")) {
                finished.set(true);
            }
            return null;
        });
        // The call is made with the system uid as the calling uid, as a call from the sync manager
        // would be.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Class.forName("android.content.ISyncAdapter").getMethod("startSync", contextClass, String.class, Account.class, Bundle.class)
                .invoke(binder, syncContext, DefaultProvider.CONTENT_AUTHORITY, account, new Bundle());
        // startSync may return before the work ends, so the test waits for onFinished before
        // starting the next sync.
        waitUntil("sync of " + account.name, finished::get);
    }

    private static int rows(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void loginAccountIsSyncedByTheService() throws Exception {
        logIn("anna", "anna123");
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(DefaultProvider.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("anna", accounts[0].name);
        // Only the first periodic sync is read, and its period must equal SYNC_INTERVAL.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], DefaultProvider.CONTENT_AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], DefaultProvider.CONTENT_AUTHORITY));
        assertEquals(SyncAdapter.SYNC_INTERVAL, ContentResolver.getPeriodicSyncs(accounts[0], DefaultProvider.CONTENT_AUTHORITY).get(0).period);

        // Binding with the SyncAdapter action returns the adapter's binder, which is reused for
        // both syncs.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        sync(binder, new Account("tomas", DefaultProvider.ACCOUNT_TYPE));
        sync(binder, accounts[0]);
        waitUntil("friends and conversations stored", () -> rows(DefaultProvider.FRIENDS_URI) > 0
                && rows(DefaultProvider.CONVERSATIONS_URI) > 0);
        // the other account's sync, which started first, fetched nothing
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "action.get_friends".equals(intent.getAction())).count());
    }
}
