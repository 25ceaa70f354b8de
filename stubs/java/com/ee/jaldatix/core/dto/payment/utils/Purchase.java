// Stand-in for the Play in-app billing helper's purchase record (Google Play's billing service is
// not available here). The billing stand-in never makes one itself; only a test creates one and
// hands it to IabHelper.setPurchaseForTest.
package com.ee.jaldatix.core.dto.payment.utils;

public class Purchase {

    final String sku;
    private final String orderId;
    private final String developerPayload;

    public Purchase(String sku, String orderId, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " order " + orderId;
    }
}
