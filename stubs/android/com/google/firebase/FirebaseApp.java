// Stand-in for Firebase's FirebaseApp (Google's push service), which can't be had here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sInstance;
    private final Context applicationContext;

    private FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Firebase returns null when resources lack options; this stub never does.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context);
        }
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
