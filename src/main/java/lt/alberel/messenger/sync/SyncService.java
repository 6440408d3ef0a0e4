/*
 * Hosts one SyncAdapter shared by all instances of this service and hands its binder to the sync
 * framework.
 */
package lt.alberel.messenger.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.api.ApiController;

/**
 * Service to handle Account sync.
 */
public class SyncService extends Service {

    /**
     * Guards creation so that concurrent onCreate calls build the shared adapter only once.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Inject
    ApiController mApiController;

    @Override
    public void onCreate() {
        ((AlberelApplication) getApplication()).inject(this);

        // The injection above must come first, because the adapter keeps the ApiController it
        // receives when constructed.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true, mApiController);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run, which the platform guarantees before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
