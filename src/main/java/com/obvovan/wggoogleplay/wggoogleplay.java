/*
 * Bridges a Cocos game to Google Play: it reads the Play install referrer once, connects to Play
 * Billing, runs in-app purchases and shows the in-app review prompt. `onCreate` must run first,
 * because it sets the activity that every later call uses. `init` opens the billing connection and
 * picks the newer product-details API or the older SKU API. After that, `wgPay` and
 * `checkUnfinishedPay` each send their results through `wrapPayResult`, which builds a JSON object
 * and evaluates a JavaScript `onPay` callback on the game thread. `review` reports to an
 * `onReview` callback in the same way.
 */
package com.obvovan.wggoogleplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obvovan.wgsdk.WgSDKWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class wggoogleplay implements PurchasesUpdatedListener {
    /**
     * Activity that billing, review and preference calls run against; it stays null until
     * `onCreate` assigns it, so `init`, `getInstallReferrer` and `review` need `onCreate` to have
     * run first.
     */
    public CocosActivity mainActive = null;
    /**
     * Singleton created lazily by `getInstance`; all state below is shared through this one
     * object.
     */
    private static wggoogleplay mInstace;
    private BillingClient billingClient;
    /**
     * True only after a successful billing setup reports PRODUCT_DETAILS as supported; it picks
     * between the `products` path and the `oldProducts` path in every billing method.
     */
    private boolean version5 = false;
    /**
     * Caches new-API product details by product id, so repeat purchases skip the query;
     * `wrapPayResult` also reads price and currency from it. Nothing in this class removes
     * entries.
     */
    private final HashMap<String, ProductDetails> products = new HashMap<>();
    /**
     * The old-API counterpart of `products`, filled only when `version5` is false; `wrapPayResult`
     * does not read it, so old-API purchases report no price.
     */
    private HashMap<String, SkuDetails> oldProducts = new HashMap<>();
    /**
     * Last install-referrer failure reason, either an exception message or a response-code name;
     * it stays empty if no failure has been recorded.
     */
    private String installReferrerException = "";

    public static wggoogleplay getInstance() {
        if (mInstace == null) {
            mInstace = new wggoogleplay();
        }
        return mInstace;
    }

    /**
     * Stores the activity, then starts a referrer lookup unless an earlier run already saved one.
     * The `referral_get` flag is written only on success, so after a failure or disconnect the
     * lookup runs again on the next `onCreate`.
     */
    protected void onCreate(CocosActivity cocosActivity) {
        mainActive = cocosActivity;
        SharedPreferences sp = mainActive.getSharedPreferences("play_install_referrer", Context.MODE_PRIVATE);

        boolean isStored = sp.getBoolean("referral_get", false);

        if (!isStored) {
            WgSDKWrapper.wgLog("获取 Play Install Referrer");
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(mainActive).build();

            // The lookup is asynchronous: `onCreate` returns before the referrer is saved, so an
            // early `getInstallReferrer` call can still return an empty string.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            try {
                                ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                                String referrerUrl = referrerDetails.getInstallReferrer();

                                // Flag and URL are saved in one editor, so the flag is never set
                                // without the URL. `commit` writes synchronously on this callback
                                // thread.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("referral_get", true);
                                editor.putString("referrer_url", referrerUrl);
                                editor.commit();

                            } catch (Exception e) {
                                installReferrerException = e.getMessage();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            installReferrerException = "FEATURE_NOT_SUPPORTED";
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            installReferrerException = "SERVICE_UNAVAILABLE";
                            break;
                    }
                    // The connection is closed after each response code, including codes not
                    // listed in the switch; such codes leave `installReferrerException` unchanged.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    installReferrerException = "SERVICE_DISCONNECTED";
                }
            });
        }
    }

    /**
     * Returns the saved referrer URL, or an empty string when no lookup has succeeded yet.
     */
    protected String getInstallReferrer() {
        SharedPreferences sp = mainActive.getSharedPreferences("play_install_referrer", Context.MODE_PRIVATE);
        return sp.getString("referrer_url", "");
    }

    protected String getInstallReferrerException() {
        return installReferrerException;
    }

    /**
     * Does nothing if a ready client already exists; otherwise it builds a new client with this
     * object as the purchase listener. Readiness is reached asynchronously, so callers such as
     * `checkUnfinishedPay` poll for it.
     */
    protected void init() {
        if (billingClient != null && billingClient.isReady()) {
            WgSDKWrapper.wgLog("Google Play Billing initiated before.");
            return;
        }

        billingClient = BillingClient.newBuilder(mainActive).setListener(this).enablePendingPurchases().build();

        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        WgSDKWrapper.wgLog("Google Play Billing client connected.");
                        // Checked only after setup succeeds. If setup ends with a non-OK code,
                        // `version5` keeps its earlier value and no reconnect is scheduled from
                        // here.
                        version5 = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
                        WgSDKWrapper.wgLog("Google Play Billing client support new API? " + version5);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    WgSDKWrapper.wgLogErrorInternal("Google Play Billing client disconnected, reconnecting...");
                    // On disconnect, `init` runs again after one second. Since the client is no
                    // longer ready, that call builds and connects a fresh client.
                    reconnect(1);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Google payment start connection Failed " + e.getMessage());
            reconnect(1);
        }
    }

    /**
     * Schedules `init` on the main looper after `sec` seconds; for example, `reconnect(1)` waits 1
     * * 1000 = 1000 ms.
     */
    private void reconnect(int sec) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, sec * 1000);
    }

    /**
     * Reports every in-app purchase that Play still returns to the game as a successful payment.
     * It uses the same API choice as `wgPay`. If the query comes back non-OK, nothing is reported.
     */
    protected void checkUnfinishedPay() {
        if (billingClient != null && billingClient.isReady()) {
            if (version5) {
                WgSDKWrapper.wgLog("Checking unfinished payment using new API.");
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            WgSDKWrapper.wgLog("Found unfinished payment: " + purchases.size());
                            for (Purchase purchase : purchases) {
                                // Each purchase turns into its own `onPay` callback with errorCode
                                // OK, so several unfinished purchases give several callbacks.
                                acknowledgePurchase(purchase);
                            }
                        }
                    }
                });
            } else {
                WgSDKWrapper.wgLog("Checking unfinished payment using old API.");
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            WgSDKWrapper.wgLog("Found unfinished payment: " + list.size());
                            for (Purchase purchase : list) {
                                acknowledgePurchase(purchase);
                            }
                        }
                    }
                });
            }
        } else {
            // While the client is not ready, the check retries itself every second with no limit.
            // It stops only once `isReady` returns true, so it depends on `init` having been
            // called.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUnfinishedPay();
                }
            }, 1000);
            WgSDKWrapper.wgLog("BillingClient is not ready. Check unfinished payment later in 1 sec.");
        }
    }

    /**
     * Expects JSON such as {"payment_id":"gem_100","order_id":"A1"}: `gem_100` becomes the product
     * to buy and `A1` is attached to the billing flow as the account id. It later comes back as
     * `orderId` in the pay callback.
     */
    protected void wgPay(final String s) {
        WgSDKWrapper.wgLog("Invoke Google payment " + s);
        String sku;
        String obfuscatedAccountId;
        try {
            JSONObject json = new JSONObject(s);
            sku = json.getString("payment_id");
            obfuscatedAccountId = json.getString("order_id");
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("Google payment Failed " + e.getMessage());
            return;
        }

        if (billingClient != null && billingClient.isReady()) {
            if (version5) {
                WgSDKWrapper.wgLog("Query product using new API ");
                if (products.containsKey(sku)) {
                    WgSDKWrapper.wgLog("Product is cached " + sku);
                    // A cached product skips the network query and launches the billing flow right
                    // away on the calling thread.
                    createPayment(obfuscatedAccountId, products.get(sku));
                } else {
                    WgSDKWrapper.wgLog("Product is not cached " + sku);
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
                    final QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    WgSDKWrapper.wgLog("Query product result " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                    // An empty list means Play knows no such product; it is
                                    // reported as ITEM_UNAVAILABLE, whatever the response code
                                    // says.
                                    if (productDetailsList != null && productDetailsList.size() == 0) {
                                        wrapPayResult(BillingResponseCode.ITEM_UNAVAILABLE, null);
                                        return;
                                    }
                                    // On success only the first detail is used, because exactly
                                    // one product id was queried. It is cached under the requested
                                    // id before the purchase starts.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                                        ProductDetails productDetails = productDetailsList.get(0);
                                        products.put(sku, productDetails);
                                        createPayment(obfuscatedAccountId, productDetails);
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        wrapPayResult(BillingResponseCode.ITEM_UNAVAILABLE, null);
                                    } else {
                                        wrapPayResult(billingResult.getResponseCode(), null);
                                    }
                                }
                            });
                }
            } else {
                WgSDKWrapper.wgLog("Query product using old API ");
                if (oldProducts.containsKey(sku)) {
                    WgSDKWrapper.wgLog("Product is cached " + sku);
                    createPaymentOld(obfuscatedAccountId, oldProducts.get(sku));
                } else {
                    WgSDKWrapper.wgLog("Product is not cached " + sku);
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            WgSDKWrapper.wgLog("Query product result " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            // Same outcome rules as the new-API branch: an empty list or an OK
                            // response with no list gives ITEM_UNAVAILABLE, other codes pass
                            // through, and a hit is cached in `oldProducts`.
                            if (skuDetailsList != null && skuDetailsList.size() == 0) {
                                wrapPayResult(BillingResponseCode.ITEM_UNAVAILABLE, null);
                                return;
                            }
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                oldProducts.put(sku, skuDetails);
                                createPaymentOld(obfuscatedAccountId, skuDetails);
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                wrapPayResult(BillingResponseCode.ITEM_UNAVAILABLE, null);
                            } else {
                                wrapPayResult(billingResult.getResponseCode(), null);
                            }
                        }
                    });
                }
            }
        } else {
            WgSDKWrapper.wgLog("Google BillingClient is not ready");
            // A client that is missing or not ready fails at once with SERVICE_DISCONNECTED;
            // unlike `checkUnfinishedPay`, payments do not wait and retry.
            wrapPayResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
    }

    /**
     * Launches the Play purchase screen for one product on `mainActive`; only the synchronous
     * launch code is checked here.
     */
    private void createPayment(String obfuscatedAccountId, ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(obfuscatedAccountId)
                        .build();

        BillingResult billingResult = billingClient.launchBillingFlow(mainActive, billingFlowParams);
        WgSDKWrapper.wgLog("Creating Google payment using new API " + productDetails.getProductId() + " Result: " + billingResult.getResponseCode());
        // On OK nothing is reported here, because the outcome arrives later via onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            wrapPayResult(billingResult.getResponseCode(), null);
        }
    }

    /**
     * Old-API version of `createPayment`, with the same reporting rule: a non-OK launch code is
     * sent to the game, and an OK launch waits for `onPurchasesUpdated`.
     */
    private void createPaymentOld(String obfuscatedAccountId, SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).setObfuscatedAccountId(obfuscatedAccountId)
                        .build();

        BillingResult billingResult = billingClient.launchBillingFlow(mainActive, billingFlowParams);
        WgSDKWrapper.wgLog("Creating Google payment using old API " + skuDetails.getSku() + " Result: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            wrapPayResult(billingResult.getResponseCode(), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        WgSDKWrapper.wgLog("Google payment updated " + billingResult.getResponseCode() + " " + list);
        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
            }
        } else {
            // An OK code with a null list also lands here and reaches the game as errorCode OK
            // with every field empty.
            wrapPayResult(billingResult.getResponseCode(), null);
        }
    }

    /**
     * Sends the purchase to the game as a success; nothing else happens in this method.
     */
    private void acknowledgePurchase(Purchase purchase) {
        wrapPayResult(BillingResponseCode.OK, purchase);
    }

    /**
     * Builds the `onPay` payload. Every field defaults to an empty string or 0 and is filled from
     * the purchase only when the code is OK and a purchase is given, so error results keep the
     * same keys with empty values.
     */
    private void wrapPayResult(final int errorCode, final Purchase purchase) {
        WgSDKWrapper.wgLog("支付结果 " + errorCode);

        try {
            String receiptCipheredPayload = "";
            String signature = "";
            String transactionId = "";
            String productId = "";
            String packageName = "";
            String token = "";
            String orderId = "";
            String currencyCode = "";
            double priceValue = 0;
            if (errorCode == BillingResponseCode.OK && purchase != null) {
                transactionId = purchase.getOrderId();
                signature = purchase.getSignature();
                receiptCipheredPayload = purchase.getOriginalJson();
                // Returns the account id that `wgPay` set from the request's `order_id`, so the
                // game can match the purchase to its order.
                orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                List<String> productList = purchase.getProducts();
                // Only the first product id is reported; with an empty product list, `productId`
                // stays empty.
                if (productList.size() > 0) {
                    productId = productList.get(0);
                }
                packageName = purchase.getPackageName();
                token = purchase.getPurchaseToken();
                // Price data exists only for products cached by the new API, so purchases made
                // through the old API, or never queried in this session, report an empty currency
                // and price 0.
                if (products.containsKey(productId)) {
                    currencyCode = products.get(productId).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    // Converts micro-units to a decimal amount; for example, 990000 micros / 1E06
                    // = 0.99.
                    priceValue = products.get(productId).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1E06;
                }
            }

            JSONObject rst = new JSONObject();
            rst.put("channel", "gp_iab");
            rst.put("errorCode", errorCode);
            rst.put("transactionId", transactionId);
            rst.put("receiptCipheredPayload", receiptCipheredPayload);
            rst.put("signature", signature);
            rst.put("productId", productId);
            rst.put("packageName", packageName);
            rst.put("currencyCode", currencyCode);
            rst.put("priceValue", priceValue);
            rst.put("token", token);
            rst.put("orderId", orderId);

            // The callback name comes from `WgSDKWrapper`, and the JSON object is inlined as the
            // single argument, giving text of the form `callbackName({...});`.
            final String evalString = WgSDKWrapper.getJSCallback("onPay") + "(" + rst + ");";
            WgSDKWrapper.wgLog("支付回调 " + evalString);

            // The script is handed to the Cocos game thread instead of being evaluated on the
            // billing or main thread that called this method.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("支付回调失败 " + e.getMessage());
        }
    }

    /**
     * Asks Play for review info, then shows the review flow. Code 0 is sent only when both steps
     * succeed, and code 1 covers a cancel or failure in either step.
     */
    protected void review() {
        ReviewManager manager = ReviewManagerFactory.create(mainActive);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mainActive, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // A successful flow means only that the flow finished; it does not show
                    // whether the user left a review.
                    if (task1.isSuccessful()) {
                        wrapReviewResult(0);
                    } else if (task1.isCanceled()) {
                        wrapReviewResult(1);
                    } else {
                        wrapReviewResult(1);
                    }
                });

            } else if (task.isCanceled()) {
                wrapReviewResult(1);
            } else {
                wrapReviewResult(1);
            }
        });
    }

    /**
     * Sends `{"errorCode":n}` to the game's `onReview` callback on the game thread, using the same
     * pattern as `wrapPayResult`.
     */
    private void wrapReviewResult(int errorCode) {
        WgSDKWrapper.wgLog("评分结果 " + errorCode);
        try {
            JSONObject rst = new JSONObject();
            rst.put("errorCode", errorCode);

            final String evalString = WgSDKWrapper.getJSCallback("onReview") + "(" + rst + ");";
            WgSDKWrapper.wgLog("评分回调 " + evalString);

            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });
        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("评分回调失败 " + e.getMessage());
        }
    }
}
