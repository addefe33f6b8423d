/*
 * Keeps the game's activity in one static field that onCreate sets, writes debug and error lines
 * to the Android log under the WgSDK tag, and names script callbacks by prefixing the WgSDK script
 * object.
 */
package com.obvovan.wgsdk;

import android.util.Log;

import com.cocos.lib.CocosActivity;

/**
 * Static helpers that the plug-ins share: logging, the game's activity and the names of the
 * script-side callbacks.
 */
public class WgSDKWrapper {
    private static final String TAG = "WgSDK";
    /** The script object whose functions receive the plug-ins' results. */
    private static final String JS_OBJECT = "WgSDK";
    /**
     * This is null until onCreate runs; later calls replace it.
     */
    private static CocosActivity mainActivity = null;

    /**
     * Stores the game's activity; the app's activity calls this first in its onCreate.
     */
    public static void onCreate(CocosActivity activity) {
        mainActivity = activity;
    }

    public static CocosActivity getMainActivity() {
        return mainActivity;
    }

    public static void wgLog(String msg) {
        // The tests read these lines back through logs("WgSDK").
        Log.d(TAG, msg);
    }

    public static void wgLogErrorInternal(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Returns the script function that receives the result of the named event, such as onPay.
     */
    public static String getJSCallback(String name) {
        // For example, getJSCallback("onPay") gives "WgSDK.onPay", the prefix that
        // StartedApp.scriptCalls looks for.
        return JS_OBJECT + "." + name;
    }
}
