// Stand-in for the Cocos Creator engine's CocosActivity, which no registry serves: a plain
// Activity that the game's activity extends.
package com.cocos.lib;

import android.app.Activity;

/**
 * An empty Activity, with none of the engine's startup.
 */
public class CocosActivity extends Activity {
}
