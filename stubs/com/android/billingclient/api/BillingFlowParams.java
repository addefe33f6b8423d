// Stand-in for Google Play Billing, which no registry these machines reach serves.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    private final String productId;
    private final String obfuscatedAccountId;

    private BillingFlowParams(String productId, String obfuscatedAccountId) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    String getProductId() {
        return productId;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String obfuscatedAccountId;

        /** Play Billing buys one product a flow: the first in the list. */
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            productId = productDetailsParamsList.get(0).productDetails.getProductId();
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * build() checks nothing here, whereas Play Billing's throws IllegalArgumentException when
         * no product details were set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productId, obfuscatedAccountId);
        }
    }

    public static class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
