/*
 * Sends the FCM token saved in SharedPreffs to the server through the injected ApiController, on
 * the IntentService worker thread, each time the service is started with newIntent.
 */
package lt.alberel.messenger.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import javax.inject.Inject;

import lt.alberel.messenger.AlberelApplication;
import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.utils.SharedPreffs;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    @Inject
    ApiController mApiController;

    public RegistrationIntentService() {
        // TAG becomes the name of the worker thread.
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, RegistrationIntentService.class);
    }

    @Override
    public void onCreate() {
        // Injection follows here, before any onHandleIntent call, because mApiController is set
        // only by the application's injector.
        super.onCreate();
        ((AlberelApplication) getApplication()).inject(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Sends the saved FCM token with the current session, so pushes reach this member.
        mApiController.regGCM(SharedPreffs.loadFcmToken(this));
    }
}
