/*
 * Static entry points that forward activity setup, purchase logging and ad impression logging,
 * arguments unchanged, to the single shared wgfacebook instance.
 */
package com.obvovan.wgfacebook;

import com.cocos.lib.CocosActivity;

public class WgFacebookWrapper {
    public static void onCreate(CocosActivity context) {
        wgfacebook.getInstance().onCreate(context);
    }

    public static void logPurchase(String str) {
        wgfacebook.getInstance().logPurchase(str);
    }

    public static void logAdImpression(String str) {
        wgfacebook.getInstance().logAdImpression(str);
    }
}
