// The start example: it plays the host of the plug-ins. Android (Robolectric here) launches
// AppActivity, with the Play Store stand-ins and the billing catalogue set up from the command
// line, then the game's script makes the calls of the calls file, one a line: the wrapper class
// as the script names it, the static method, then its string arguments, tab-separated.
package com.obvovan.sanguoidle2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The review shadow takes effect only because the review package is listed as instrumented, since
 * Robolectric applies shadows only to the classes it instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
public class Example {
    @Test
    public void run() throws Exception {
        // The app's Log lines print to standard output, between the "> " line that echoes each
        // call and the "< " line that shows its result.
        ShadowLog.stream = System.out;
        // With no referrer property, the Play Store is still installed and answers an empty
        // referrer.
        PlayStore.install(System.getProperty("referrer", ""));
        // Each product is id:priceMicros:currency, separated by commas.
        for (String product : System.getProperty("products", "").split(",")) {
            // An empty products property splits into one empty entry, which gives one field and is
            // skipped; an entry such as gems_100:4990000:USD adds gems_100 at 4.99 USD, since
            // prices are in millionths.
            String[] fields = product.split(":");
            if (fields.length == 3) {
                BillingClient.addProduct(fields[0], Long.parseLong(fields[1]), fields[2]);
            }
        }
        // setup() takes the activity through create, start and resume, and the looper run then
        // finishes what onCreate posted before the first call is read.
        Robolectric.buildActivity(AppActivity.class).setup();
        runMainLooper();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.tsv")))) {
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // For example, "com/obvovan/wggoogleplay/WgGooglePlayWrapper", tab, "wgPay", tab,
            // "{...}" looks up the static WgGooglePlayWrapper.wgPay(String).
            String[] fields = line.split("\t");
            Object[] args = Arrays.copyOfRange(fields, 2, fields.length);
            Class<?>[] types = new Class<?>[args.length];
            // Every argument is passed as a String, so only a method whose parameters are all
            // String, and as many as the line gives, is found; otherwise getMethod throws
            // NoSuchMethodException, which ends the run outside the crash handling.
            Arrays.fill(types, String.class);
            Method method = Class.forName(fields[0].replace('/', '.')).getMethod(fields[1], types);
            try {
                // The receiver is null because only static methods are called.
                Object result = method.invoke(null, args);
                System.out.println("< " + (method.getReturnType() == void.class ? "void" : "\"" + result + "\""));
                // Running the looper inside the try means an exception thrown by a posted task
                // also ends the run as a crash.
                runMainLooper();
            } catch (InvocationTargetException e) {
                // The exception that the method itself threw comes wrapped, so the cause is what
                // gets printed; the lines after it are not run.
                crash(e.getCause());
                return;
            } catch (RuntimeException e) {
                crash(e);
                return;
            }
        }
    }

    /** Lets the main looper run on, so that the work that a call leaves for later happens. */
    private static void runMainLooper() {
        // This advances the main looper's clock by two seconds and runs every task that falls due
        // within them; a task due later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** An exception that the main thread doesn't catch ends the app, as on a phone. */
    private static void crash(Throwable e) {
        System.out.println("FATAL EXCEPTION: main");
        e.printStackTrace(System.out);
    }
}
