/*
 * Checks that launching AppActivity gives the same activity to every plug-in, that the install
 * referrer is fetched once from the Play Store and read back on later starts, and that with no
 * Play Store the referrer is empty and its error is FEATURE_NOT_SUPPORTED.
 */
package com.obvovan.sanguoidle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obvovan.wgfacebook.wgfacebook;
import com.obvovan.wggoogleplay.WgGooglePlayWrapper;
import com.obvovan.wggoogleplay.wggoogleplay;
import com.obvovan.wgsdk.WgSDKWrapper;

import java.util.Collections;

import org.junit.Test;

public class AppActivityTest extends StartedApp {
    @Test
    public void startHandsTheActivityToThePluginsAndStoresTheReferrer() {
        AppActivity activity = start(REFERRER);
        assertSame(activity, WgSDKWrapper.getMainActivity());
        assertSame(activity, wgfacebook.getInstance().mainActive);
        assertSame(activity, wggoogleplay.getInstance().mainActive);
        assertEquals(REFERRER, WgGooglePlayWrapper.getInstallReferrer());
        assertEquals("", WgGooglePlayWrapper.getInstallReferrerException());
    }

    @Test
    public void referrerIsFetchedOnceAndReadBackOnLaterStarts() {
        start(REFERRER);
        // The second start offers a different referrer, yet the first one is still read back and
        // the fetch's log line appears once over both starts, so the later start read the stored
        // value.
        start("utm_source=other");
        assertEquals(REFERRER, WgGooglePlayWrapper.getInstallReferrer());
        assertEquals(1, Collections.frequency(logs("WgSDK"), "获取 Play Install Referrer"));
    }

    @Test
    public void withoutThePlayStoreTheReferrerIsUnsupportedAndEmpty() {
        // Null skips PlayStore.install, so no package answers the referrer library's bind.
        start(null);
        assertEquals("FEATURE_NOT_SUPPORTED", WgGooglePlayWrapper.getInstallReferrerException());
        assertEquals("", WgGooglePlayWrapper.getInstallReferrer());
    }
}
