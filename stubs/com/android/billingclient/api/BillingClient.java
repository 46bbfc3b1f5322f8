// Stand-in for the Play Billing client (not served by a registry; no store is reached). It
// connects, offers only the product details and owns only the purchases that a test's own call
// puts in OFFERED and OWNED, and a purchase flow never takes a payment: it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import evbetra.app.speakerlouder90.billing.BillingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int SERVICE_DISCONNECTED = -1;
    /** Filled by tests only. */
    public static final List<SkuDetails> OFFERED = new ArrayList<>();
    /** Filled by tests only. */
    public static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : OFFERED) {
            if (params.skus.contains(details.b())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(OK), found);
    }

    /** The owned purchases, or an empty list while not connected. */
    public List<Purchase> queryPurchases(String type) {
        return connected ? new ArrayList<>(OWNED) : Collections.<Purchase>emptyList();
    }

    /** No payment can be made here: an owned product answers ITEM_ALREADY_OWNED, any other BILLING_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, String sku) {
        int code = BILLING_UNAVAILABLE;
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(sku)) {
                code = ITEM_ALREADY_OWNED;
            }
        }
        BillingResult result = new BillingResult(connected ? code : SERVICE_DISCONNECTED);
        if (listener != null) {
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }
}
