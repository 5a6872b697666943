/*
 * Stand-in for Google Play Billing (a billing service, not served): what to buy. The stand-in
 * answers unpaid whatever is asked, so the values are accepted and not kept.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
