/*
 * Drives the Google Play wrapper against the BillingClient's in-process store. The catalogue holds
 * gems_100 at 4.99 USD, init connects, and wgPay launches a flow whose outcome comes back through
 * the onPay script callback; checkUnfinishedPay replays the purchases still in the store.
 * BillingClient's switches choose a paid or unpaid flow and the ProductDetails or SkuDetails path,
 * and review results come back through onReview.
 */
package com.obvovan.wggoogleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.obvovan.sanguoidle2.ShadowReviewManagerFactory;
import com.obvovan.sanguoidle2.StartedApp;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class WgGooglePlayWrapperTest extends StartedApp {
    /**
     * payment_id names the catalogue product, and order_id comes back as orderId in the onPay
     * result.
     */
    private static final String PAY = "{\"payment_id\":\"gems_100\",\"order_id\":\"order-1002\"}";

    @Before
    public void startApp() {
        // 4,990,000 millionths is the 4.99 checked below; the product must be added after the base
        // class's resetStore and before the app starts.
        BillingClient.addProduct("gems_100", 4990000, "USD");
        start(REFERRER);
    }

    /** Connects billing, pays with the given request, and returns the onPay calls. */
    private static List<JSONObject> pay(String request) throws Exception {
        WgGooglePlayWrapper.init();
        // The connection finishes in a posted task, so idle must run before wgPay finds the client
        // ready; the flow's outcome is also posted, hence the second idle.
        idle();
        WgGooglePlayWrapper.wgPay(request);
        idle();
        return scriptCalls("onPay");
    }

    @Test
    public void initConnectsAndReconnectsAfterADisconnect() {
        WgGooglePlayWrapper.init();
        idle();
        // disconnectAll posts onBillingServiceDisconnected, and the wrapper reconnects within the
        // same idle, so "connected." is logged twice.
        BillingClient.disconnectAll();
        idle();
        assertEquals(Collections.nCopies(2, "Google Play Billing client connected."),
                logs("WgSDK").stream().filter(line -> line.endsWith("connected.")).toList());
        assertTrue(logs("WgSDK").contains("Google Play Billing client disconnected, reconnecting..."));
    }

    @Test
    public void unpaidFlowReportsUserCanceled() throws Exception {
        // Paid is off by default, so the flow answers USER_CANCELED (1) and the result carries no
        // product.
        JSONObject result = pay(PAY).get(0);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, result.getInt("errorCode"));
        assertEquals("", result.getString("productId"));
    }

    @Test
    public void paidPurchaseIsReportedAndReplayedByCheckUnfinishedPay() throws Exception {
        // A paid purchase stays in the store's unfinished list, which is what checkUnfinishedPay
        // replays.
        BillingClient.setPaid(true);
        JSONObject result = pay(PAY).get(0);
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("gems_100", result.getString("productId"));
        assertEquals("order-1002", result.getString("orderId"));
        assertEquals("USD", result.getString("currencyCode"));
        assertEquals(4.99, result.getDouble("priceValue"), 0);
        assertEquals("com.obvovan.sanguoidle2", result.getString("packageName"));
        assertFalse(result.getString("transactionId").isEmpty());

        WgGooglePlayWrapper.checkUnfinishedPay();
        idle();
        List<JSONObject> calls = scriptCalls("onPay");
        assertEquals(2, calls.size());
        // The replayed result matches the first report field for field.
        assertEquals(result.toString(), calls.get(1).toString());
    }

    @Test
    public void payBeforeBillingIsReadyFailsAtOnce() throws Exception {
        // Without init the client is not ready, so the wrapper reports SERVICE_DISCONNECTED (-1)
        // without launching a flow.
        WgGooglePlayWrapper.wgPay(PAY);
        idle();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                scriptCalls("onPay").get(0).getInt("errorCode"));
    }

    @Test
    public void unknownProductIsUnavailable() throws Exception {
        // gems_9999 is not in the catalogue, so the query returns an empty list and the result is
        // ITEM_UNAVAILABLE (4).
        JSONObject result = pay("{\"payment_id\":\"gems_9999\",\"order_id\":\"order-1003\"}").get(0);
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, result.getInt("errorCode"));
    }

    @Test
    public void skuDetailsBranchPaysWithoutPriceAndReplaysUnfinished() throws Exception {
        // isFeatureSupported now answers FEATURE_NOT_SUPPORTED, which sends the wrapper to
        // querySkuDetailsAsync; that path gives an empty currency and a price of 0.
        BillingClient.setProductDetailsSupported(false);
        BillingClient.setPaid(true);
        JSONObject result = pay(PAY).get(0);
        // The logged line ends with a space, and contains needs an exact match.
        assertTrue(logs("WgSDK").contains("Query product using old API "));
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("gems_100", result.getString("productId"));
        assertEquals("", result.getString("currencyCode"));
        assertEquals(0, result.getDouble("priceValue"), 0);

        WgGooglePlayWrapper.checkUnfinishedPay();
        idle();
        assertTrue(logs("WgSDK").contains("Checking unfinished payment using old API."));
        assertEquals(2, scriptCalls("onPay").size());
    }

    @Test
    public void payWithBadJsonOrMissingKeySendsNoCallback() throws Exception {
        pay("{not json");
        // scriptCalls returns every onPay call of the test, so an empty list shows that neither
        // request sent a callback.
        assertEquals(Collections.emptyList(), pay("{\"payment_id\":\"gems_100\"}"));
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void reviewReportsSuccess() throws Exception {
        assertTrue(WgGooglePlayWrapper.supportReview());
        WgGooglePlayWrapper.review();
        idle();
        assertEquals(0, scriptCalls("onReview").get(0).getInt("errorCode"));
    }

    @Test
    public void reviewWithoutThePlayStoreReportsFailure() throws Exception {
        WgGooglePlayWrapper.review();
        idle();
        assertEquals(1, scriptCalls("onReview").get(0).getInt("errorCode"));
    }
}
