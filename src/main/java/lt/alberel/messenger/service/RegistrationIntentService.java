package lt.alberel.messenger.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The tag names the worker thread that IntentService creates.
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, RegistrationIntentService.class);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }
}
