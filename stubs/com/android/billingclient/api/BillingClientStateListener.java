// Stand-in for Play Billing's connection listener.
package com.android.billingclient.api;

import evbetra.app.speakerlouder90.billing.BillingResult;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
