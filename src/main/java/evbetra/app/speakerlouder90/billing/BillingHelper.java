/*
 * Wraps a Play BillingClient behind listener callbacks: startSetup connects and marks the helper
 * ready, queryInventory collects owned in-app purchases into a BillingCache, and
 * launchPurchaseFlow starts a purchase whose outcome arrives later through the client's update
 * listener. Every operation first passes checkSetup, so it throws BillingException until setup has
 * succeeded, and again after a disconnect or dispose. The pending purchase's sku, request code and
 * listener are held in fields between launch and update, so a second launch replaces the first
 * one's listener.
 */
package evbetra.app.speakerlouder90.billing;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * In-app billing on top of the Play billing client: setup, the owned purchases and the purchase
 * flow, each reported to a listener.
 */
public class BillingHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(HelperResult result);
    }

    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(HelperResult result, BillingCache inventory);
    }

    /**
     * Gets a Purchase2 only on success; on failure the purchase argument is null.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(HelperResult result, Purchase2 purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /** Whether the device has a Google account to buy with. */
    public final boolean hasGoogleAccount;
    /**
     * Set by the first successful queryInventory; nothing in this class resets it.
     */
    public boolean inventoryQueried;
    private final Context context;
    private BillingClient client;
    /**
     * True only between a setup that reports code 0 and the next disconnect or dispose.
     */
    private boolean setupDone;
    /**
     * Stays -1 until a purchase is launched; handleActivityResult compares against it.
     */
    private int purchaseRequestCode = -1;
    private String purchaseSku;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper does not hold on to the Activity that
        // created it.
        this.context = context.getApplicationContext();
        // Counted once here; accounts added later do not change it.
        hasGoogleAccount = AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Each call builds a new client. Its purchase updates go to onPurchasesUpdated, which
        // drops the purchase list and uses only the response code.
        client = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult))
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only code 0 counts as ready; any other code reaches the listener as a failure
                // carrying that same code.
                setupDone = billingResult.getResponseCode() == 0;
                listener.onIabSetupFinished(new HelperResult(billingResult.getResponseCode(),
                        setupDone ? "Setup successful." : "Could not set up in-app billing."));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The listener is not told. The next operation throws from checkSetup until
                // startSetup runs again.
                setupDone = false;
            }
        });
    }

    private void checkSetup(String operation) throws BillingException {
        if (!setupDone || client == null) {
            throw new BillingException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Fills a BillingCache with the owned in-app purchases. */
    public void queryInventory(OnInventoryQueryListener listener) throws BillingException {
        checkSetup("queryInventory");
        BillingCache inventory = new BillingCache();
        // This call is synchronous, so the listener below runs on this thread before
        // queryInventory returns; an empty list still reports success, with an empty cache.
        List<Purchase> owned = client.queryPurchases("inapp");
        for (Purchase purchase : owned) {
            inventory.addPurchase(new Purchase2(purchase.getSku(), purchase.getOrderId()));
        }
        inventoryQueried = true;
        listener.onQueryInventoryFinished(new HelperResult(0, "Inventory refresh successful."), inventory);
    }

    public void queryInventoryAsync(OnInventoryQueryListener listener) throws BillingException {
        // Delegates directly, so the listener has already run by the time this returns.
        queryInventory(listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws BillingException {
        checkSetup("launchPurchaseFlow");
        // These values are recorded before launching, because the result comes back through
        // onPurchasesUpdated, which reads them.
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        client.launchBillingFlow(activity, sku);
    }

    private void onPurchasesUpdated(BillingResult billingResult) {
        OnPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before the callback, so an update reaches it at most once;
        // updates that arrive with no pending launch are dropped.
        purchaseListener = null;
        if (listener == null) {
            return;
        }
        int code = billingResult.getResponseCode();
        // Success hands over a Purchase2 for the sku recorded at launch; any other code gives null
        // with the message "Purchase failed.".
        listener.onPurchaseFinished(new HelperResult(code, code == 0 ? "Success" : "Purchase failed."),
                code == 0 ? new Purchase2(purchaseSku, "") : null);
    }

    /** True when the result answers this helper's own purchase request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; before any launch, only a request code of -1 matches.
        return requestCode == purchaseRequestCode;
    }

    public void dispose() throws BillingException {
        if (client != null) {
            client.endConnection();
        }
        // With client null and setupDone false, later operations throw from checkSetup until
        // startSetup builds a new client.
        client = null;
        setupDone = false;
        purchaseListener = null;
    }
}
