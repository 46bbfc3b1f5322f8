// Stand-in for Play Billing's product details.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Takes sku and price directly; Play Billing's parses a JSON string.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    /** getSku */
    public String b() {
        return sku;
    }
}
