// Stand-in for Play Billing's product details listener.
package com.android.billingclient.api;

import evbetra.app.speakerlouder90.billing.BillingResult;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
