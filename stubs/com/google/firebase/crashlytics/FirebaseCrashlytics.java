// Stand-in for Firebase Crashlytics, a Google service that no registry these machines reach
// serves: it logs what it is given, each custom key with its type.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    public static FirebaseCrashlytics getInstance() {
        // A new object on each call, unlike Firebase, whose getInstance returns one shared
        // instance.
        return new FirebaseCrashlytics();
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value + " (int)");
    }

    public void setCustomKey(String key, float value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value + " (float)");
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value + " (String)");
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }
}
