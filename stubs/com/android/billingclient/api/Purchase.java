/* Stand-in for Google Play Billing (a billing service, not served): a bought product. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final String packageName;
    private final String purchaseToken;

    /**
     * Built from plain fields; the library's Purchase is read from purchase JSON and a signature.
     */
    Purchase(String sku, String packageName, String purchaseToken) {
        this.sku = sku;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
