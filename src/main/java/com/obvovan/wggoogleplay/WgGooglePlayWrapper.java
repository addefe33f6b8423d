/*
 * Static entry points that forward setup, install referrer queries, payment and review calls to
 * the shared wggoogleplay instance, returning its strings unchanged.
 */
package com.obvovan.wggoogleplay;

import com.cocos.lib.CocosActivity;

public class WgGooglePlayWrapper {

    public static void onCreate(CocosActivity activity) {
        wggoogleplay.getInstance().onCreate(activity);
    }

    public static String getInstallReferrer() {
        return wggoogleplay.getInstance().getInstallReferrer();
    }

    public static String getInstallReferrerException() {
        return wggoogleplay.getInstance().getInstallReferrerException();
    }

    public static void init() {
        wggoogleplay.getInstance().init();
    }

    public static void checkUnfinishedPay() {
        wggoogleplay.getInstance().checkUnfinishedPay();
    }

    public static void wgPay(String str) {
        wggoogleplay.getInstance().wgPay(str);
    }

    public static void review() {
        wggoogleplay.getInstance().review();
    }

    /**
     * Answers true itself without touching the wggoogleplay instance, so it holds even before
     * onCreate or init.
     */
    public static boolean supportReview() {
        return true;
    }
}
