// Stand-in for Google Play Billing, which no registry these machines reach serves: a store that
// answers from its own catalogue and is never paid, unless a test's own call says so. Results
// reach their listeners on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        /** The feature name under which Play Billing reports the ProductDetails calls. */
        String PRODUCT_DETAILS = "fff";
    }

    // The store's side, set up by the host: the catalogue (the start example fills it from its
    // input, a test by its own call) and the switches that only tests use.
    private static final Map<String, ProductDetails> catalogue = new HashMap<>();
    private static final List<Purchase> unfinished = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static boolean productDetailsSupported = true;
    private static boolean paid = false;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static void addProduct(String productId, long priceAmountMicros, String priceCurrencyCode) {
        catalogue.put(productId, new ProductDetails(productId, priceAmountMicros, priceCurrencyCode));
    }

    /** Tests only: makes every billing flow launched from now on paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    /** The billing service goes away: every connected client stops being ready and is told so. */
    public static void disconnectAll() {
        for (BillingClient client : connected) {
            client.ready = false;
            client.handler.post(client.stateListener::onBillingServiceDisconnected);
        }
        connected.clear();
    }

    public static void resetStore() {
        catalogue.clear();
        unfinished.clear();
        connected.clear();
        productDetailsSupported = true;
        paid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        handler.post(() -> {
            ready = true;
            connected.add(this);
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (productDetailsSupported && FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /**
     * No query or launch here checks ready, while Play Billing answers SERVICE_DISCONNECTED on a
     * client that is not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (catalogue.containsKey(product.getProductId())) {
                found.add(catalogue.get(product.getProductId()));
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                found.add(new SkuDetails(sku));
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    /**
     * productType is ignored here, so every unfinished purchase comes back, whereas Play Billing
     * returns only the purchases of the type asked for.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>(unfinished);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Opens the flow and reports its outcome to the PurchasesUpdatedListener afterwards: a paid
     * purchase stays unfinished until it is consumed, which no caller here does.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is unused; Play Billing shows its purchase
        // flow on the activity.
        handler.post(() -> {
            if (paid) {
                Purchase purchase = new Purchase(params.getProductId(), params.getObfuscatedAccountId(),
                        context.getPackageName(), unfinished.size() + 1);
                unfinished.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build() accepts a null listener here, whereas Play Billing's build throws
         * IllegalArgumentException when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
