/*
 * Turns JSON-string requests into Firebase Analytics events and user properties, and into
 * Crashlytics user ids, custom keys, log lines and recorded exceptions. The analytics handle is
 * fetched on the first analytics call, using the activity from WgSDKWrapper.getMainActivity, and
 * is kept for later calls; Crashlytics is looked up on each call. Each method catches a failure to
 * parse its whole JSON and writes it to the error log, while a single unreadable entry is skipped
 * so the remaining entries still go through.
 */
package com.obvovan.wgfirebase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvovan.wgsdk.WgSDKWrapper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class wgfirebase {
    /**
     * Null until the first logEvent, setUserId or setUserProperties call fills it; testCrash,
     * setCustomKey, log and recordException never touch it.
     */
    private FirebaseAnalytics analytics = null;
    private static wgfirebase mInstace = null;

    public static wgfirebase getInstance() {
        if (mInstace == null) {
            mInstace = new wgfirebase();
        }
        return mInstace;
    }

    protected void logEvent(String str, String param) {
        WgSDKWrapper.wgLog("Firebase log event " + str + " " + param);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(WgSDKWrapper.getMainActivity());
        }
        // An empty or null parameter string logs the event with no parameters instead of failing
        // to parse.
        if (TextUtils.isEmpty(param)) {
            analytics.logEvent(str, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            Bundle bundle = new Bundle();
            Iterator<String> i = jsonObject.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    Object val = jsonObject.get(key);
                    // Integers and doubles keep their numeric type in the bundle; anything else,
                    // such as booleans or nested objects, is sent as its toString text, e.g.
                    // {"level":5,"win":true} gives int level 5 and string win "true".
                    if (val instanceof Integer) {
                        bundle.putInt(key, (Integer) val);
                    } else if (val instanceof Float) {
                        bundle.putFloat(key, (Float) val);
                    } else if (val instanceof Double) {
                        bundle.putDouble(key, (Double) val);
                    } else {
                        bundle.putString(key, val.toString());
                    }
                } catch (JSONException e0) {
                    // skip entries that can't be read
                }
            }

            analytics.logEvent(str, bundle);
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Firebase log event failed " + e.getMessage());
        }
    }

    protected void setUserId(String str) {
        WgSDKWrapper.wgLog("Firebase set user " + str);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(WgSDKWrapper.getMainActivity());
        }
        analytics.setUserId(str);
        // Crashlytics gets the same id, so both services tag their data with one user.
        FirebaseCrashlytics.getInstance().setUserId(str);
    }

    protected void setUserProperties(String str) {
        WgSDKWrapper.wgLog("Firebase set user properties " + str);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(WgSDKWrapper.getMainActivity());
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> i = jsonObject.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    Object val = jsonObject.get(key);
                    // Every value is stored as text because setUserProperty only takes strings, so
                    // a number 3 becomes "3".
                    analytics.setUserProperty(key, val.toString());
                } catch (JSONException e0) {
                    // skip entries that can't be read
                }
            }
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Firebase set user property failed " + e.getMessage());
        }
    }

    protected void testCrash() {
        // Posting to the main looper with a one-second delay throws the exception from the main
        // thread's message loop, outside any caller's try block, so it ends the app as an uncaught
        // crash.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Test Crash");
            }
        }, 1000);
    }

    protected void setCustomKey(String str) {
        WgSDKWrapper.wgLog("Firebase set crashlytics custom key " + str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            Iterator<String> i = jsonObject.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    Object val = jsonObject.get(key);
                    // Ints and floats keep their type; doubles, unlike in logEvent, fall to the
                    // string branch, so 2.5 is stored as the text "2.5".
                    if (val instanceof Integer) {
                        crashlytics.setCustomKey(key, (Integer) val);
                    } else if (val instanceof Float) {
                        crashlytics.setCustomKey(key, (Float) val);
                    } else {
                        crashlytics.setCustomKey(key, val.toString());
                    }
                } catch (JSONException e0) {
                    // skip entries that can't be read
                }
            }
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Firebase crashlytics set custom key failed " + e.getMessage());
        }
    }

    protected void log(String str) {
        WgSDKWrapper.wgLog("Firebase log crashlytics info " + str);
        // Crashlytics attaches this line to the next crash or recorded exception report rather
        // than sending it on its own.
        FirebaseCrashlytics.getInstance().log(str);
    }

    protected void recordException(String str) {
        WgSDKWrapper.wgLog("Firebase record crashlytics exception " + str);
        // The message becomes the exception message, and the real stack is replaced below with one
        // synthetic frame, so the report shows that frame instead of this method's own call stack.
        Throwable throwable = new WgSDKException(str);
        // use the last 100 characters of the message as the stack frame's class name
        int beginIndex = str.length() - 100;
        // Example: a 250-character message gives 150, so the last 100 characters form the frame; a
        // 40-character message gives -60, clamped to 0, so the whole message is used.
        if (beginIndex < 0) {
            beginIndex = 0;
        }
        String call = str.substring(beginIndex, str.length());
        // The frame has empty method and file names and a fixed line number of 10.
        throwable.setStackTrace(new StackTraceElement[]{new StackTraceElement(call, "", "", 10)});
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * A distinct exception type, so recorded reports carry WgSDKException as their class rather
     * than a generic Exception.
     */
    class WgSDKException extends Exception {
        public WgSDKException() {}

        public WgSDKException(String message) {
            super(message);
        }
    }
}
