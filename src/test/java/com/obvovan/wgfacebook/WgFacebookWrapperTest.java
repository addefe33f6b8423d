/*
 * Checks which AppEventsLogger calls the Facebook wrapper makes from the script's JSON: a purchase
 * sends its amount, currency and three ids, an ad impression sends its value and ad fields as fb_
 * parameters, and bad JSON, a missing key or an unknown currency send nothing.
 */
package com.obvovan.wgfacebook;

import static org.junit.Assert.assertEquals;

import com.obvovan.sanguoidle2.StartedApp;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class WgFacebookWrapperTest extends StartedApp {
    @Before
    public void startApp() {
        // Starting the app first gives wgfacebook its activity before any call.
        start(REFERRER);
    }

    @Test
    public void logPurchaseSendsAmountCurrencyAndIds() {
        WgFacebookWrapper.logPurchase("{\"transactionId\":\"GPA.1\",\"orderId\":\"order-1\",\"productId\":\"gems_100\","
                + "\"priceValue\":4.99,\"currencyCode\":\"USD\"}");
        assertEquals(Collections.singletonList("logPurchase 4.99 USD orderId=order-1 (String) "
                + "productId=gems_100 (String) transactionId=GPA.1 (String)"), logs("AppEventsLogger"));
    }

    @Test
    public void logAdImpressionSendsValueAndAdParameters() {
        WgFacebookWrapper.logAdImpression("{\"ad_platform\":\"admob\",\"ad_source\":\"rewarded\","
                + "\"ad_unit_name\":\"unit-7\",\"value\":0.0125,\"currency\":\"USD\"}");
        // ad_source goes to fb_content, ad_platform to fb_content_type and ad_unit_name to
        // fb_content_id, and value becomes the event's value under the name fb_mobile_add_to_cart.
        assertEquals(Collections.singletonList("logEvent fb_mobile_add_to_cart 0.0125 fb_content=rewarded (String) "
                + "fb_content_type=admob (String) fb_currency=USD (String) fb_content_id=unit-7 (String)"),
                logs("AppEventsLogger"));
    }

    @Test
    public void purchaseWithBadJsonMissingKeyOrUnknownCurrencyIsNotSent() {
        // Each of these three calls has to return without throwing, or the test would stop before
        // its assertion.
        WgFacebookWrapper.logPurchase("{not json");
        WgFacebookWrapper.logPurchase("{\"transactionId\":\"GPA.1\",\"orderId\":\"order-1\",\"productId\":\"gems_100\","
                + "\"priceValue\":4.99}");
        // XYZW has four letters, so it is not a currency code.
        WgFacebookWrapper.logPurchase("{\"transactionId\":\"GPA.1\",\"orderId\":\"order-1\",\"productId\":\"gems_100\","
                + "\"priceValue\":4.99,\"currencyCode\":\"XYZW\"}");
        assertEquals(Collections.emptyList(), logs("AppEventsLogger"));
    }
}
