package lt.alberel.messenger.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncServiceTest extends AppTestBase {

    /** Starts a sync through the adapter's binder as the system's sync manager does, and waits for its end. */
    private static void sync(IBinder binder, Account account) throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        Class<?> contextClass = Class.forName("android.content.ISyncContext");
        Object syncContext = Proxy.newProxyInstance(contextClass.getClassLoader(), new Class<?>[]{contextClass}, (p, m, a) -> {
            if (m.getName().equals("onFinished")) {
                finished.set(true);
            }
            return null;
        });
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Class.forName("android.content.ISyncAdapter").getMethod("startSync", contextClass, String.class, Account.class, Bundle.class)
                .invoke(binder, syncContext, DefaultProvider.CONTENT_AUTHORITY, account, new Bundle());
        waitUntil("sync of " + account.name, finished::get);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AlberelApplication").stream().anyMatch(l -> message.equals(l.msg));
    }

    @Test
    public void loginAccountIsSyncedByTheService() throws Exception {
        logIn("anna", "anna123");
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(DefaultProvider.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("anna", accounts[0].name);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], DefaultProvider.CONTENT_AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], DefaultProvider.CONTENT_AUTHORITY));
        assertEquals(SyncAdapter.SYNC_INTERVAL, ContentResolver.getPeriodicSyncs(accounts[0], DefaultProvider.CONTENT_AUTHORITY).get(0).period);

        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        sync(binder, new Account("tomas", DefaultProvider.ACCOUNT_TYPE));
        sync(binder, accounts[0]);
        assertTrue(logged("Syncing account: anna"));
        assertFalse(logged("Syncing account: tomas"));
    }
}
