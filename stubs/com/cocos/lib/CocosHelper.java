// Stand-in for the Cocos Creator engine's CocosHelper, which no registry serves. The stand-in's
// game thread is the main thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
