/*
 * Sets up process-wide state at startup: restores the saved unread badge count, initializes
 * Firebase and saves its token, builds the Dagger object graph from the Android and API modules,
 * and increments a stored launch counter. Other classes read the static context and call inject,
 * which needs onCreate to have run first.
 */
package lt.alberel.messenger;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

import lt.alberel.messenger.module.AndroidModule;
import lt.alberel.messenger.module.ApiModule;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.SharedPreffs;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AlberelApplication extends Application {
    /**
     * Restored from preferences at startup; a value of 0 clears the launcher badge instead of
     * showing a number.
     */
    public static int UNREAD_MESSAGES;
    private static Context context;
    private ObjectGraph mGraph;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        UNREAD_MESSAGES = SharedPreffs.loadBadge(this);
        if (UNREAD_MESSAGES == 0) {
            ShortcutBadger.removeCount(this);
        } else {
            ShortcutBadger.applyCount(this, UNREAD_MESSAGES);
        }
        FirebaseApp.initializeApp(this);
        this.getFirebaseToken();
        // Until this line runs, mGraph is null, so an earlier inject call would throw.
        this.mGraph = ObjectGraph.create(this.getModules().toArray());
        this.increaseLaunchNumber();
    }

    List<Object> getModules() {
        return Arrays.<Object>asList(new AndroidModule(this), new ApiModule());
    }

    public void inject(Object object) {
        this.mGraph.inject(object);
    }

    private void increaseLaunchNumber() {
        ComplexPreferences complexPreferences = ComplexPreferences.getDefaultComplexPreferences(this);
        // Defaults to 0 when no count is stored, so the first launch saves 1.
        complexPreferences.putInt("key_launch_number", complexPreferences.getInt("key_launch_number", 0) + 1);
    }

    private void getFirebaseToken() {
        Logger.e("===============================================");
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.e("Firebase token available : " + (token != null));
        // The token can still be null if Firebase has not issued one yet, so only a real token is
        // saved.
        if (token != null) {
            SharedPreffs.saveFcmToken(this, token);
        }
    }
}
