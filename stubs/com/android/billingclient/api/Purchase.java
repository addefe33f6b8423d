// Stand-in for Google Play Billing, which no registry these machines reach serves.
// A purchase carries what the store made of it: its order id, token, original JSON and signature.
package com.android.billingclient.api;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Purchase {
    private final String productId;
    private final String obfuscatedAccountId;
    private final String packageName;
    private final String orderId;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    Purchase(String productId, String obfuscatedAccountId, String packageName, int orderNumber) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.packageName = packageName;
        this.orderId = "GPA.0000-" + orderNumber;
        this.purchaseToken = UUID.randomUUID().toString();
        try {
            // This JSON holds only these fields, without the purchase time or acknowledged flag
            // that the store's JSON also carries.
            originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("purchaseState", 0).toString();
            // The stand-in signs with a digest of the JSON instead of the store's private key.
            signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        // Always returns an object, even when no account id was given, unlike Play Billing, which
        // returns null then.
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
