/*
 * Creates the game's Cocos activity and, once the base onCreate has run, hands it to the shared
 * helper first and then to the Facebook and Google Play plug-ins.
 */
package com.obvovan.sanguoidle2;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.obvovan.wgfacebook.WgFacebookWrapper;
import com.obvovan.wggoogleplay.WgGooglePlayWrapper;
import com.obvovan.wgsdk.WgSDKWrapper;

/**
 * The game's activity: it hands itself to the plug-ins when it is created.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared helper comes first, so getMainActivity already returns this activity while
        // the plug-ins after it start.
        WgSDKWrapper.onCreate(this);
        WgFacebookWrapper.onCreate(this);
        WgGooglePlayWrapper.onCreate(this);
    }
}
