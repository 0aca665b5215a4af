// Stand-in for the in-app billing helper's Purchase: an owned product (only ever made when a test hands a successful purchase result).
package com.yeecailib.googlepayment.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + sku + " " + purchaseTime;
    }
}
