/*
 * Reports purchases and ad impressions, each given as a JSON string, to the Facebook app events
 * logger. onCreate stores the activity that both logging methods later pass to
 * AppEventsLogger.newLogger, and mainActive stays null until onCreate has run. Each logging method
 * parses its JSON, copies fields into a Bundle and sends one event. Any parse or lookup failure is
 * caught and written to the error log, so nothing is sent and no exception reaches the caller.
 */
package com.obvovan.wgfacebook;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.facebook.appevents.AppEventsLogger;
import com.obvovan.wgsdk.WgSDKWrapper;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class wgfacebook {
    /**
     * Created by getInstance on its first call and reused for every later call.
     */
    private static wgfacebook mInstace = null;
    public CocosActivity mainActive = null;

    public static wgfacebook getInstance() {
        if (mInstace == null) {
            mInstace = new wgfacebook();
        }
        return mInstace;
    }

    protected void onCreate(CocosActivity activity) {
        WgSDKWrapper.wgLog("Facebook SDK initialized");
        mainActive = activity;
    }

    protected void logPurchase(final String param) {
        WgSDKWrapper.wgLog("Log payment to facebook " + param);
        try {
            // Every field must be present: getString and getDouble throw on a missing key, and the
            // catch below then drops the whole event.
            JSONObject jsonObject = new JSONObject(param);
            String transactionId = jsonObject.getString("transactionId");
            String orderId = jsonObject.getString("orderId");
            String productId = jsonObject.getString("productId");
            double priceValue = jsonObject.getDouble("priceValue");
            String currencyCode = jsonObject.getString("currencyCode");

            Bundle parameters = new Bundle();
            parameters.putString("transactionId", transactionId);
            parameters.putString("orderId", orderId);
            parameters.putString("productId", productId);

            AppEventsLogger logger = AppEventsLogger.newLogger(mainActive);
            // BigDecimal.valueOf goes through the double's shortest decimal text, so a priceValue
            // of 4.99 is sent as 4.99 rather than a long binary expansion; Currency.getInstance
            // throws on a code that is not a valid ISO 4217 code, which lands in the catch.
            logger.logPurchase(
                    BigDecimal.valueOf(priceValue), Currency.getInstance(currencyCode), parameters);
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Log payment to facebook Failed " + e.getMessage());
        }
    }

    protected void logAdImpression(final String param) {
        WgSDKWrapper.wgLog("Log ad impression to facebook " + param);
        try {
            JSONObject jsonObject = new JSONObject(param);
            String adPlatform = jsonObject.getString("ad_platform");
            String adSource = jsonObject.getString("ad_source");
            String adUnitName = jsonObject.getString("ad_unit_name");
            double value = jsonObject.getDouble("value");
            String currency = jsonObject.getString("currency");

            Bundle parameters = new Bundle();
            // 使用fb_content_type作为广告平台
            parameters.putString("fb_content_type", adPlatform);
            // 使用fb_content作为content name
            parameters.putString("fb_content", adSource);
            // 使用fb_content_id作为广告缓存id
            parameters.putString("fb_content_id", adUnitName);
            parameters.putString("fb_currency", currency);

            AppEventsLogger logger = AppEventsLogger.newLogger(mainActive);
            // The ad revenue in value becomes the event's summed value, and the impression is
            // recorded under the standard fb_mobile_add_to_cart event name, with the ad details as
            // parameters.
            logger.logEvent("fb_mobile_add_to_cart", value, parameters);
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Log ad impression to facebook Failed " + e.getMessage());
        }
    }
}
