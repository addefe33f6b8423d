/*
 * Static entry points that hand each analytics or Crashlytics request, with its string argument
 * untouched, to the lazily created shared wgfirebase instance, where all parsing, error logging
 * and the crash test happen.
 */
package com.obvovan.wgfirebase;

public class WgFirebaseWrapper {
    public static void logEvent(String str, String param) {
        wgfirebase.getInstance().logEvent(str, param);
    }

    public static void setUserId(String str) {
        wgfirebase.getInstance().setUserId(str);
    }

    public static void setUserProperties(String str) {
        wgfirebase.getInstance().setUserProperties(str);
    }

    public static void testCrash() {
        wgfirebase.getInstance().testCrash();
    }

    public static void setCustomKey(String str) {
        wgfirebase.getInstance().setCustomKey(str);
    }

    public static void log(String str) {
        wgfirebase.getInstance().log(str);
    }

    public static void recordException(String str) {
        wgfirebase.getInstance().recordException(str);
    }
}
