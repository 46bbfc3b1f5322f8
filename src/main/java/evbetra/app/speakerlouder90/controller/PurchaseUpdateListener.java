/*
 * Holds the single shared PurchasesUpdatedListener instance that PremiumPassKt.billing passes to
 * BillingClient.Builder.setListener when building the activity's BillingClient.
 */
package evbetra.app.speakerlouder90.controller;

import evbetra.app.speakerlouder90.billing.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public static final PurchaseUpdateListener INSTANCE = new PurchaseUpdateListener();

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
