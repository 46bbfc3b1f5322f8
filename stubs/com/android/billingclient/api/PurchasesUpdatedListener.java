// Stand-in for Play Billing's purchase listener.
package com.android.billingclient.api;

import evbetra.app.speakerlouder90.billing.BillingResult;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
