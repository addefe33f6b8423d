// Stand-in for Firebase Analytics, a Google service that no registry these machines reach
// serves: it logs what it is given, each event parameter with its type.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        Log.i(TAG, "getInstance " + context.getClass().getName());
        // A new object on each call, unlike Firebase, whose getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent " + name);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                text.append(' ').append(key).append('=').append(value)
                        .append(" (").append(value.getClass().getSimpleName()).append(')');
            }
        }
        Log.i(TAG, text.toString());
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }
}
