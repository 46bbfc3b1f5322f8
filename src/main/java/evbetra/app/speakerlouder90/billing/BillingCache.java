/*
 * Keeps SKU details by product id and purchases by purchase id in memory, so adding an entry with
 * a known id replaces the earlier one.
 */
package evbetra.app.speakerlouder90.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingCache {
    Map<String, SkuDetails2> skus = new HashMap<String, SkuDetails2>();
    Map<String, Purchase2> purchases = new HashMap<String, Purchase2>();

    BillingCache() {
    }

    void addPurchase(Purchase2 purchase) {
        purchases.put(purchase.getPurchaseId(), purchase);
    }

    void addSku(SkuDetails2 skuDetails) {
        skus.put(skuDetails.getProductId(), skuDetails);
    }

    /**
     * Scans every purchase. Each purchase's sku must be non-null, and the result order follows the
     * map's iteration order.
     */
    List<String> findPurchaseIds(String sku) {
        List<String> result = new ArrayList<String>();
        for (Purchase2 p : purchases.values()) {
            if (p.getSku().equals(sku)) {
                result.add(p.getPurchaseId());
            }
        }

        return result;
    }


    /**
     * Returns a new list, so adding to or removing from it leaves the cache untouched.
     */
    public List<Purchase2> getPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
