// Stand-in for a Play Billing purchase.
package com.android.billingclient.api;

public final class Purchase {
    private final String sku;
    private final String orderId;

    /**
     * Takes fields directly; Play Billing's parses JSON and signature.
     */
    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
