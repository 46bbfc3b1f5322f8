/*
 * Grants the app's premium pass, which hides the remove-ads buttons and the banner, either through
 * a rewarded ad or a lifetime in-app purchase, and restores an owned purchase at startup.
 * premiumPopup shows a bottom sheet with both options: a finished rewarded ad calls
 * enablePremiumPass with "2" for a time-stamped pass, while the buy button starts
 * BillingHelper.launchPurchaseFlow, whose result goes to the purchase-finished listener. billing()
 * builds a BillingClient that only fetches the lifetime SKU price and caches it as "passPrice" for
 * the popup's label. It also builds a BillingHelper whose setup queries owned purchases and
 * re-grants the pass. State is shared through MainActivity's session prefs ("premiumpass",
 * "pass_type", "currentTime", "passPrice") and its billing fields, so billing() must have run
 * before the popup's buy button can launch a purchase.
 */
package evbetra.app.speakerlouder90.controller;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import evbetra.app.speakerlouder90.billing.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.billing.BillingCache;
import evbetra.app.speakerlouder90.billing.BillingHelper;
import evbetra.app.speakerlouder90.billing.HelperResult;
import evbetra.app.speakerlouder90.billing.Purchase2;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.AppUtils;
import evbetra.app.speakerlouder90.utils.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PremiumPassKt {

    /**
     * Returns a new listener from makePurchaseFinishedListener on every call; premiumPopup hands
     * it to launchPurchaseFlow.
     */
    public static final BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener(final MainActivity mainActivity) {
        return makePurchaseFinishedListener(mainActivity);
    }

    /**
     * Returns a new inventory listener on every call; billing() passes it to queryInventoryAsync
     * once helper setup succeeds.
     */
    public static final BillingHelper.OnInventoryQueryListener queryInventoryListener(final MainActivity mainActivity) {
        return makeQueryInventoryListener(mainActivity);
    }

    public static final void premiumPopup(final MainActivity mainActivity) {
        // The ad option below is shown only if getRewardedAd() already reports loaded when the
        // check runs; visibility is not re-evaluated while the sheet stays open.
        RewardedAdKt.loadRewardedAd(mainActivity);

        final BottomSheetDialog dialog = new BottomSheetDialog(mainActivity, R.style.SheetDialog);
        dialog.setContentView(R.layout.popup_premium);
        dialog.setCanceledOnTouchOutside(true);

        final LinearLayout premium_button = (LinearLayout) dialog.findViewById(R.id.ll_premium);
        final LinearLayout button = (LinearLayout) dialog.findViewById(R.id.ll_button);
        final LinearLayout premium_button2 = (LinearLayout) dialog.findViewById(R.id.ll_lifetime);
        TextView lifetime = (TextView) dialog.findViewById(R.id.lifetime_price);

        // The pref default equals the key itself, so reading back the literal "passPrice" means
        // billing() has cached no price yet and the fixed "$0.99" label is used; a cached "0.99 €"
        // shows as "for 0.99 €", and a cached empty string shows as just "for ".
        if (!"passPrice".equals(mainActivity.getSessionManager().getString("passPrice", "passPrice"))) {
            String str = "for " + mainActivity.getSessionManager().getString("passPrice", "passPrice");
            if (lifetime != null) {
                lifetime.setText(str);
            }
        } else {
            if (lifetime != null) {
                lifetime.setText("for $0.99");
            }
        }
        RewardedAd rewardedAd = mainActivity.getRewardedAd();
        // With no loaded ad the ad button is removed and the row's weight sum drops to 1, so the
        // lifetime button fills the row; with an ad both buttons share a sum of 2.
        if (!rewardedAd.isLoaded()) {
            premium_button.setVisibility(View.GONE);
            button.setWeightSum(1.0f);
        } else {
            premium_button.setVisibility(View.VISIBLE);
            button.setWeightSum(2.0f);
        }
        premium_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RewardedAd rewardedAd = mainActivity.getRewardedAd();
                // Checked again at click time; if the ad is no longer loaded the click does
                // nothing and the sheet stays open.
                if (rewardedAd.isLoaded()) {
                    dialog.dismiss();
                    final RewardedAdCallback rewardListener = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdClosed() {
                            // Loads a replacement once this ad closes so a later popup can offer
                            // the reward option again.
                            RewardedAdKt.loadRewardedAd(mainActivity);
                            LoudlyApp companion = LoudlyApp.Companion.getInstance();
                            AnalyticsLogger.logEvent(companion, mainActivity.getLogTag(), "onRewardedAdClosed", "");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int i2) {
                            // Code to be executed when the user is unable to show ads.
                            LoudlyApp companion = LoudlyApp.Companion.getInstance();
                            AnalyticsLogger.logEvent(companion, mainActivity.getLogTag(), "onRewardedAdFailedToShow", "");
                        }

                        @Override
                        public void onRewardedAdOpened() {
                            // Code to be executed when the ad is displayed.
                            LoudlyApp companion = LoudlyApp.Companion.getInstance();
                            AnalyticsLogger.logEvent(companion, mainActivity.getLogTag(), "onRewardedAdOpened", "");
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            LoudlyApp companion = LoudlyApp.Companion.getInstance();
                            AnalyticsLogger.logEvent(companion, mainActivity.getLogTag(), "onUserEarnedReward", "");

                            // Any status other than "1" takes enablePremiumPass's timed branch,
                            // which stores the current time and sets pass_type to true.
                            enablePremiumPass(mainActivity, "2");
                        }
                    };
                    RewardedAd adToShow = mainActivity.getRewardedAd();
                    if (adToShow != null) {
                        adToShow.show(mainActivity, rewardListener);
                    }

                }
            }
        });

        premium_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Requires billing() to have created the helper and the helper to report a Google
                // account; otherwise the sheet closes and a toast is shown instead.
                if (mainActivity.getBillingHelper() != null && mainActivity.getBillingHelper().hasGoogleAccount) {
                    if (!(mainActivity.getBillingHelper() == null || "com.smoothmobile.loudvolumeboost.lifetimepass".equals(""))) {
                        try {
                            BillingHelper billingHelper = mainActivity.getBillingHelper();
                            if (billingHelper != null) {
                                // The purchase outcome arrives asynchronously in the listener from
                                // makePurchaseFinishedListener, not here; request code 10001 and
                                // an empty payload are passed through unchanged.
                                billingHelper.launchPurchaseFlow(mainActivity, "com.smoothmobile.loudvolumeboost.lifetimepass", 10001, purchaseFinishedListener(mainActivity), "");
                            }
                        } catch (BillingHelper.BillingException e2) {
                            // A BillingException is only logged; the sheet is dismissed afterwards
                            // whether or not the flow started.
                            mainActivity.logMessage("onProductClick: " + e2.getMessage(), null);
                        }
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(mainActivity, "Doesn't have google account sign-in!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // design_bottom_sheet is the container BottomSheetDialog creates; setting state 3
        // (BottomSheetBehavior.STATE_EXPANDED) opens the sheet fully instead of at its peek
        // height.
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
        bottomSheetBehavior.setState(3);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Colour 0 is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        String message="";
        // Showing a dialog for a finishing activity can fail with a bad window token, so the show
        // is skipped; the outcome is logged in both cases.
        if (!mainActivity.isFinishing()) {
            dialog.show();
            message = "onDialogshow";
        }else {
            message = "noDialogshow";
        }
        AnalyticsLogger.logEvent(mainActivity, mainActivity.getLogTag(), message, "");

    }

    public static final void billing(final MainActivity mainActivity) {
        BillingClient.Builder newBuilder = BillingClient.newBuilder(mainActivity);
        newBuilder.enablePendingPurchases();
        newBuilder.setListener(PurchaseUpdateListener.INSTANCE);
        mainActivity.setBillingClient(newBuilder.build());
        BillingClient billingClient = mainActivity.getBillingClient();
        if (billingClient != null) {
            // The connection is asynchronous; the price query can only run inside the setup
            // callback once the client reports a result.
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    mainActivity.logMessage("" + billingResult.toString(), null);

                    // 0 is the OK response code; any other code is just logged and no price is
                    // fetched.
                    if (billingResult.getResponseCode() == 0) {
                        mainActivity.logMessage("onBillingSetupFinished() response: " + billingResult.getResponseCode(), null);

                        List<String> skuList = new ArrayList<>();
                        skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass");
                        SkuDetailsParams.Builder newBuilder = SkuDetailsParams.newBuilder();
                        newBuilder.setSkusList(skuList);
                        // "inapp" is the one-time product type, matching the single lifetime SKU
                        // requested above.
                        newBuilder.setType("inapp");

                        BillingClient billingClient = mainActivity.getBillingClient();
                        if (billingClient != null) {
                            billingClient.querySkuDetailsAsync(newBuilder.build(), new SkuDetailsResponseListener() {
                                @Override
                                public final void onSkuDetailsResponse(BillingResult skuResult, List<SkuDetails> skuDetailsList) {
                                    if (skuResult.getResponseCode() == 0) {
                                        if (skuDetailsList != null) {
                                            // Only one SKU is requested, so normally one entry
                                            // arrives; with several, each overwrites passPrice and
                                            // the pref, and the last one wins.
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String price = skuDetails.getPrice();
                                                mainActivity.logMessage(price, null);

                                                skuDetails.b();

                                                mainActivity.setPassPrice(skuDetails.getPrice());
                                                // Every comma becomes a dot, e.g. "0,99 €" is stored
                                                // as "0.99 €".
                                                if (mainActivity.getPassPrice() != null && mainActivity.getPassPrice().contains(",")) {
                                                    MainActivity mainActivity2 = mainActivity;
                                                    mainActivity2.setPassPrice(mainActivity2.getPassPrice().replace(",", "."));
                                                }

                                                PrefsManager prefs = mainActivity.getSessionManager();
                                                String passPrice = mainActivity.getPassPrice();
                                                // A null price is saved as "", which no longer
                                                // matches the default the popup tests for, so the
                                                // popup then shows "for " with no amount.
                                                if (passPrice == null) {
                                                    passPrice = "";
                                                }
                                                prefs.putString("passPrice", passPrice);
                                            }

                                        }
                                    }
                                }
                            });
                        }

                    } else {
                        mainActivity.logMessage("onBillingSetupFinished() error code: " + billingResult.getResponseCode(), null);
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }

        // The helper is built and its setup started right after startConnection returns,
        // independent of whether the BillingClient connection has succeeded.
        mainActivity.setBillingHelper(new BillingHelper(mainActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY"));
        BillingHelper billingHelper = mainActivity.getBillingHelper();
        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {

            @Override
            public final void onIabSetupFinished(HelperResult result) {
                if (!result.isSuccess()) {
                    mainActivity.logMessage("In-app Billing setup failed: " + result, null);
                }
                if (result.isSuccess()) {
                    mainActivity.logMessage("In-app Billing is set up OK", null);
                    // Setup can report success after the activity's helper has been cleared; in
                    // that case the flag is reset and no inventory query runs.
                    if (mainActivity.getBillingHelper() == null) {
                        mainActivity.setDialogShown(false);
                        return;
                    }
                    try {
                        // The flag is set before the asynchronous query; if queryInventoryAsync
                        // throws, it stays true and only the stack trace is printed.
                        mainActivity.setDialogShown(true);
                        BillingHelper billingHelper = mainActivity.getBillingHelper();
                        billingHelper.queryInventoryAsync(queryInventoryListener(mainActivity));
                    } catch (BillingHelper.BillingException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the callback for launchPurchaseFlow; it acts only while the activity still holds a
     * BillingHelper.
     */
    private static final BillingHelper.OnPurchaseFinishedListener makePurchaseFinishedListener(final MainActivity mainActivity) {
        return new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public final void onPurchaseFinished(HelperResult result, Purchase2 purchase) {
                mainActivity.logMessage("Purchase finished: " + String.valueOf(result) + ", purchase: " + purchase, null);
                if (mainActivity.getBillingHelper() != null) {
                    if (result.isFailure()) {
                        // Code 7 is logged with a "purchased restored" note; code 1 returns
                        // silently; any other failure code is logged. No failure path changes the
                        // pass state.
                        if (result.getResponse() == 7) {
                            mainActivity.logMessage(String.valueOf(result.getResponse()) + "  purchased restored//", null);
                        } else {
                            if (result.getResponse() != 1) {
                                mainActivity.logMessage(String.valueOf(result.getResponse()) + "//", null);
                                return;
                            }
                            return;
                        }
                    } else {
                        MainActivity mainActivity2 = mainActivity;
                        mainActivity2.logMessage("Purchase successful." + purchase, null);
                        // Only a successful purchase of the lifetime SKU grants the pass; a null
                        // purchase or any other SKU is logged and ignored.
                        String product = purchase != null ? purchase.getSku() : null;
                        if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals(product)) {
                            mainActivity.getSessionManager().putBoolean("premiumpass", true);
                            AnalyticsLogger.INSTANCE.logPurchase(mainActivity, "iap_purchased");
                            // pass_type false marks the lifetime pass, as opposed to the timed
                            // pass from a rewarded ad, which sets it to true.
                            mainActivity.getSessionManager().putBoolean("pass_type", false);
                            enablePremiumPass(mainActivity, "1");
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds the callback for the startup inventory query that re-grants a lifetime pass already
     * owned on this account.
     */
    private static final BillingHelper.OnInventoryQueryListener makeQueryInventoryListener(final MainActivity mainActivity) {
        return new BillingHelper.OnInventoryQueryListener() {

            @Override
            public final void onQueryInventoryFinished(HelperResult result, BillingCache inventory) {
                if (mainActivity.getBillingHelper() != null) {
                    if (result.isFailure()) {
                        mainActivity.logMessage("" + result.toString(), null);
                    } else {
                        // Each owned purchase of the lifetime SKU rewrites the same flags and
                        // calls enablePremiumPass("1"), so duplicates only repeat identical
                        // writes.
                        int size = inventory.getPurchases().size();
                        for (int i2 = 0; i2 < size; i2++) {
                            String sku = inventory.getPurchases().get(i2).getSku();
                            if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals(sku)) {
                                MainActivity mainActivity2 = mainActivity;
                                AnalyticsLogger.logEvent(mainActivity2, mainActivity2.getLogTag(), "QueryInventoryFinishedListener", sku);
                                mainActivity2.getSessionManager().putBoolean("pass_type", false);
                                mainActivity2.getSessionManager().putBoolean("premiumpass", true);
                                mainActivity.logMessage(String.valueOf(mainActivity.getSessionManager().getBoolean("premiumpass", false)) + "querystatus------", null);
                                enablePremiumPass(mainActivity2, "1");
                            }
                        }
                    }
                    // Runs after both a failed and a successful query, provided the helper still
                    // exists, so the AppUtils dialog flag is cleared either way.
                    AppUtils appUtils = AppUtils.INSTANCE;
                    if (appUtils.getDialogShown()) {
                        appUtils.setDialogShown(false);
                    }
                }
            }
        };
    }

    // "1" unlocks the lifetime pass; any other status stores the start time of a reward-based pass.
    public static final void enablePremiumPass(final MainActivity mainActivity, final String status) {
        // Logged with the raw status before branching, so timed and lifetime grants can be told
        // apart in analytics.
        AnalyticsLogger.logEvent(mainActivity, mainActivity.getLogTag(), "enable_PremiumPass", status);
        // The lifetime branch sets premiumpass and hides both remove-ads buttons and the banner,
        // but never touches pass_type or currentTime; callers set pass_type themselves.
        if ("1".equals(status)) {
            mainActivity.getSessionManager().putBoolean("premiumpass", true);
            Button lifetime = mainActivity.getBasicFragment().getRemoveAdsButton();
            if (lifetime != null) {
                lifetime.setVisibility(View.GONE);
            }

            Button skip = mainActivity.getAdvanceFragment().getRemoveAdsButton();
            if (skip != null) {
                skip.setVisibility(View.GONE);
            }

            ViewGroup adView = mainActivity.getAdView();
            // Returning here only skips hiding the banner when the activity has none; the flag and
            // buttons are already updated.
            if (adView == null) {
                return;
            }
            adView.setVisibility(View.GONE);
            return;
        }

        PrefsManager prefs = mainActivity.getSessionManager();
        SimpleDateFormat dateFormat = mainActivity.getDateFormat();
        String str = "";
        // Without a date format, "currentTime" is stored as "" but the pass is still granted and
        // the ads are hidden.
        if (dateFormat != null) {
            Calendar instance = Calendar.getInstance();
            String format = dateFormat.format(instance.getTime());
            if (format != null) {
                str = format;
            }
        }
        prefs.putString("currentTime", str);
        mainActivity.getSessionManager().putBoolean("premiumpass", true);
        mainActivity.getSessionManager().putBoolean("pass_type", true);
        // Hides the same buttons and banner as the lifetime branch, so both pass types look the
        // same in the UI.
        Button lifetime2 = mainActivity.getBasicFragment().getRemoveAdsButton();
        if (lifetime2 != null) {
            lifetime2.setVisibility(View.GONE);
        }
        Button skip2 = mainActivity.getAdvanceFragment().getRemoveAdsButton();
        if (skip2 != null) {
            skip2.setVisibility(View.GONE);
        }
        ViewGroup adView2 = mainActivity.getAdView();
        if (adView2 == null) {
            return;
        }
        adView2.setVisibility(View.GONE);
    }
}
