/*
 * Checks what the Firebase wrapper passes to Analytics and Crashlytics, read from the lines logged
 * under the FirebaseAnalytics and FirebaseCrashlytics tags: typed event parameters, the user id,
 * user properties, custom keys, log lines, recorded exceptions and a delayed crash. In each test
 * the first Analytics line is getInstance with AppActivity, so Analytics is got through the main
 * activity before it is first used.
 */
package com.obvovan.wgfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvovan.sanguoidle2.StartedApp;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WgFirebaseWrapperTest extends StartedApp {
    @Before
    public void startApp() {
        start(REFERRER);
    }

    @Test
    public void logEventSendsTypedParametersThroughTheMainActivity() {
        WgFirebaseWrapper.logEvent("level_up", "{\"level\":12,\"power\":1530.5,\"hero\":\"guan_yu\"}");
        // 12 arrives as an Integer, 1530.5 as a Double and "guan_yu" as a String; the logged
        // parameters are in a different order from the JSON.
        assertEquals(Arrays.asList("getInstance com.obvovan.sanguoidle2.AppActivity",
                "logEvent level_up hero=guan_yu (String) level=12 (Integer) power=1530.5 (Double)"),
                logs("FirebaseAnalytics"));
    }

    @Test
    public void logEventWithEmptyOrNoParamsSendsNoParameters() {
        // An empty string and null both send the event with no parameters instead of failing.
        WgFirebaseWrapper.logEvent("tutorial_done", "");
        WgFirebaseWrapper.logEvent("tutorial_skipped", null);
        assertEquals(Arrays.asList("getInstance com.obvovan.sanguoidle2.AppActivity",
                "logEvent tutorial_done", "logEvent tutorial_skipped"), logs("FirebaseAnalytics"));
    }

    @Test
    public void setUserIdReachesAnalyticsAndCrashlytics() {
        WgFirebaseWrapper.setUserId("player-20417");
        // Index 1 is used because index 0 is the getInstance line.
        assertEquals("setUserId player-20417", logs("FirebaseAnalytics").get(1));
        assertEquals(Collections.singletonList("setUserId player-20417"), logs("FirebaseCrashlytics"));
    }

    @Test
    public void setUserPropertiesSetsEachAsStringAndNoneForBadJson() {
        WgFirebaseWrapper.setUserProperties("{\"vip_level\":3,\"server\":\"s12\"}");
        // The truncated JSON sets nothing and does not undo the properties set by the call before
        // it; the number 3 is set as the string "3".
        WgFirebaseWrapper.setUserProperties("{\"vip_level\":");
        assertEquals(Arrays.asList("getInstance com.obvovan.sanguoidle2.AppActivity",
                "setUserProperty vip_level=3", "setUserProperty server=s12"), logs("FirebaseAnalytics"));
    }

    @Test
    public void testCrashThrowsOnTheMainThreadAfterOneSecond() {
        WgFirebaseWrapper.testCrash();
        // At 999 ms the crash is not yet due; idle's two seconds then reach the one-second mark,
        // and the RuntimeException thrown by the posted task comes out of the looper into
        // assertThrows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        RuntimeException crash = assertThrows(RuntimeException.class, () -> idle());
        assertEquals("Test Crash", crash.getMessage());
    }

    @Test
    public void setCustomKeyKeepsIntsAndSendsOtherValuesAsStrings() {
        WgFirebaseWrapper.setCustomKey("{\"stage\":42,\"chapter\":\"3-7\",\"rate\":0.75}");
        // Only the int 42 keeps its type; 0.75 is sent as the string "0.75".
        assertEquals(Arrays.asList("setCustomKey stage=42 (int)", "setCustomKey chapter=3-7 (String)",
                "setCustomKey rate=0.75 (String)"), logs("FirebaseCrashlytics"));
    }

    @Test
    public void logReachesCrashlytics() {
        WgFirebaseWrapper.log("battle 42 started");
        assertEquals(Collections.singletonList("log battle 42 started"), logs("FirebaseCrashlytics"));
    }

    @Test
    public void recordExceptionFramesTheLast100Characters() {
        String shortMessage = "TypeError: hp is undefined";
        // This message is 15 × 10 + 1 = 151 characters, so its last 100 start at index 151 − 100 =
        // 51.
        String longMessage = String.join("", Collections.nCopies(15, "0123456789")) + "!";
        WgFirebaseWrapper.recordException(shortMessage);
        WgFirebaseWrapper.recordException(longMessage);
        // Each recorded exception rides on its log line's throwable field.
        Throwable first = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable;
        Throwable second = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(1).throwable;
        assertEquals(shortMessage, first.getMessage());
        // The whole 26-character message is shorter than 100, so it becomes the first frame's
        // class name unchanged, while getMessage keeps the full text in both cases.
        assertEquals(shortMessage, first.getStackTrace()[0].getClassName());
        assertEquals(longMessage, second.getMessage());
        assertEquals(longMessage.substring(51), second.getStackTrace()[0].getClassName());
    }
}
