// Stand-in for the Cocos Creator engine's script bridge, which no registry serves: instead of
// running the script it is given, it logs it.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("CocosJavascriptJavaBridge", value);
    }
}
