package evbetra.app.speakerlouder90.billing;

/**
 * An owned product: its sku and the id of the purchase.
 */
public class Purchase2 {
    private final String sku;
    private final String purchaseId;

    public Purchase2(String sku, String purchaseId) {
        this.sku = sku;
        this.purchaseId = purchaseId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + purchaseId;
    }
}
