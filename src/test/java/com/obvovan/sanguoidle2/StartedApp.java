/*
 * Base of the Robolectric tests. Before each test it clears the plug-ins' singletons and the
 * billing store; a test then launches AppActivity with start, runs posted work with idle, and
 * reads the results back from the captured Android log. Script callbacks are read from the lines
 * logged under CocosJavascriptJavaBridge, so scriptCalls finds only the scripts that bridge
 * logged.
 */
package com.obvovan.sanguoidle2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.obvovan.wgfacebook.wgfacebook;
import com.obvovan.wgfirebase.wgfirebase;
import com.obvovan.wggoogleplay.wggoogleplay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with fresh plug-ins and store, and reads what the stand-ins and
 * the script callbacks received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
    /**
     * This is a plain query string that the Play Store hands back unchanged.
     */
    protected static final String REFERRER = "utm_source=google-play&utm_medium=organic";

    @Before
    public void resetPlugins() throws Exception {
        // The plug-ins' singletons outlive a test in Robolectric's class loader.
        for (Class<?> plugin : new Class<?>[] {wgfacebook.class, wgfirebase.class, wggoogleplay.class}) {
            // The field is looked up by the name mInstace; a plug-in without it makes
            // getDeclaredField throw and fails the setup.
            Field instance = plugin.getDeclaredField("mInstace");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // resetStore also turns paid off and ProductDetails support on, so every test starts with
        // an empty, unpaid store; JUnit runs this before the subclasses' own @Before methods.
        BillingClient.resetStore();
    }

    /** Launches AppActivity, with the Play Store answering the referrer, or without it for null. */
    protected static AppActivity start(String referrer) {
        if (referrer != null) {
            PlayStore.install(referrer);
        }
        // setup() takes the activity through create, start and resume before idle lets its posted
        // work run.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Two seconds of simulated time are enough for the one-second crash in
        // WgFirebaseWrapperTest; tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // This returns every line logged under the tag so far in the test, in order, including the
        // lines from earlier starts in the same test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The argument of each call of the named script callback, such as onPay. */
    protected static List<JSONObject> scriptCalls(String callback) throws Exception {
        List<JSONObject> calls = new ArrayList<>();
        String prefix = "WgSDK." + callback + "(";
        for (String script : logs("CocosJavascriptJavaBridge")) {
            if (script.startsWith(prefix)) {
                // For the script WgSDK.onPay({"errorCode":1}); the 12-character prefix and the
                // last two characters, ");", are cut, leaving the JSON; a script ending any other
                // way makes JSONObject throw.
                calls.add(new JSONObject(script.substring(prefix.length(), script.length() - 2)));
            }
        }
        return calls;
    }
}
