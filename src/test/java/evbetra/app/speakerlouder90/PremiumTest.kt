/*
 * Robolectric tests of interstitials, banners, the lifetime pass, the 12-hour rewarded pass, the
 * tutorial dialogs and contact support. Each test builds MainActivity or SettingActivity, presses
 * real views, and checks started activities, toasts, dialogs, visibility and the values read
 * through prefs(). Purchases are arranged by filling BillingClient.OFFERED and OWNED, and a
 * rewarded ad by RewardedAd.testFill, before the screen that reads them is built. The pass clock
 * is moved by writing a backdated currentTime string. All of this process-wide state is cleared by
 * resetProcessState after every test, so the tests can run in any order.
 */
package evbetra.app.speakerlouder90

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardedAd
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SettingActivity
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.CountHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Product id of the lifetime pass. The same string is put into the offered and owned billing
     * lists so the app can match it.
     */
    private val lifetime = "com.smoothmobile.loudvolumeboost.lifetimepass"

    /**
     * Runs after every test, whether it passed or failed, so static state never carries into the
     * next one.
     */
    @After
    fun tearDown() = resetProcessState()

    /**
     * Gives the shadow AccountManager one com.google account. lifetimePurchaseNeedsAGoogleAccount
     * shows the purchase path behaves differently without it.
     */
    private fun addGoogleAccount() =
        shadowOf(AccountManager.get(app)).addAccount(Account("user@example.com", "com.google"))

    /**
     * Removes one entry from the application's queue of started activities, so two calls never see
     * the same start. Returns null when the queue is empty.
     */
    private fun startedActivity(): String? = shadowOf(app).nextStartedActivity?.component?.className

    private fun openPopup(main: MainActivity): ViewGroup {
        // The advance fragment's remove-ads button opens the popup. Idling the looper lets the
        // dialog show before getLatestDialog reads it.
        main.advanceFragment.removeAdsButton!!.performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog().findViewById(R.id.ll_button)
    }

    private fun storedTime(hoursAgo: Int): String {
        // Goes back hoursAgo × 60 minutes; for example, 13 gives 780 minutes before now. The
        // result is formatted with US digits so the string does not depend on the test machine's
        // locale.
        val time = Calendar.getInstance().apply { add(Calendar.MINUTE, -hoursAgo * 60) }.time
        return SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(time)
    }

    @Test
    fun everyFifthButtonClickShowsAnInterstitial() {
        val main = openMain().get()
        // Drains the starts made during launch, so the assertions below see only starts caused by
        // the clicks.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Index 0 and 2 press off, 1 and 3 press on. Four clicks are expected to raise firstCount
        // to 4 without any ad.
        repeat(4) { main.view<View>(if (it % 2 == 0) R.id.tv_eq_off else R.id.tv_eq_on).performClick() }
        assertNull(startedActivity())
        assertEquals(4, CountHolder.INSTANCE.firstCount)
        // The fifth click is expected to start AdActivity and reset the shared counter to 0.
        main.view<View>(R.id.tv_eq_off).performClick()
        assertEquals(AdActivity::class.java.name, startedActivity())
        assertEquals(0, CountHolder.INSTANCE.firstCount)
    }

    @Test
    fun premiumUserGetsNoInterstitial() {
        val main = openMain().get()
        // The flag is set after launch, which checks that the clicks read the stored flag at click
        // time.
        prefs().putBoolean("premiumpass", true)
        while (shadowOf(app).nextStartedActivity != null) Unit
        repeat(5) { main.view<View>(if (it % 2 == 0) R.id.tv_eq_off else R.id.tv_eq_on).performClick() }
        assertNull(startedActivity())
    }

    @Test
    fun popupOffersTheLifetimePassAndHidesWatchAdWithoutARewardedAd() {
        val main = openMain().get()
        val popup = openPopup(main)
        // OFFERED is empty here, so the default price text is expected. No rewarded ad is filled,
        // so the watch-ad row stays GONE.
        assertEquals("for \$0.99", popup.findViewById<TextView>(R.id.lifetime_price).text.toString())
        assertEquals(View.GONE, popup.findViewById<View>(R.id.ll_premium).visibility)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.ll_lifetime).visibility)

        // The basic fragment's own remove-ads button must open a dialog as well.
        main.basicFragment.removeAdsButton!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun lifetimePurchaseEndsUnpaid() {
        addGoogleAccount()
        val main = openMain().get()
        openPopup(main).findViewById<View>(R.id.ll_lifetime).performClick()
        // The same request code and result 0 (Activity.RESULT_CANCELED) are used in both purchase
        // tests. Returning true means the helper took the result as its own, and the cancelled
        // purchase must leave premiumpass false.
        assertTrue(main.billingHelper!!.handleActivityResult(10001, 0, null))
        assertFalse(prefs().getBoolean("premiumpass"))
    }

    @Test
    fun lifetimePurchaseNeedsAGoogleAccount() {
        val main = openMain().get()
        openPopup(main).findViewById<View>(R.id.ll_lifetime).performClick()
        assertEquals("Doesn't have google account sign-in!!", ShadowToast.getTextOfLatestToast())
        // With no account, no purchase flow was started, so the helper does not take this result.
        assertFalse(main.billingHelper!!.handleActivityResult(10001, 0, null))
    }

    @Test
    fun storedPriceIsShown() {
        // Offers the lifetime product at a comma-decimal price. The app is expected to store and
        // show it with a dot: "1,99 €" becomes "1.99 €".
        BillingClient.OFFERED.add(com.android.billingclient.api.SkuDetails(lifetime, "1,99 €"))
        val main = openMain().get()
        assertEquals("1.99 €", prefs().getString("passPrice"))
        assertEquals("for 1.99 €", openPopup(main).findViewById<TextView>(R.id.lifetime_price).text.toString())
    }

    @Test
    fun restoreInSettingsFindsOnlyAnOwnedLifetimePass() {
        addGoogleAccount()
        // Settings is built on its own, without MainActivity in front of it.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.view<View>(R.id.rl_restore_purchase).performClick()
        assertEquals("No previous purchases found.", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs().getBoolean("premiumpass"))

        // An owned purchase is added between the two clicks, so the restore must query the owned
        // list again on each click.
        BillingClient.OWNED.add(Purchase(lifetime, "GPA.1"))
        settings.view<View>(R.id.rl_restore_purchase).performClick()
        assertEquals("purchased restored", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().getBoolean("premiumpass"))
    }

    @Test
    fun ownedLifetimePassIsFoundAtStart() {
        addGoogleAccount()
        // The purchase is owned before launch, so the check made while MainActivity starts is what
        // sets premiumpass.
        BillingClient.OWNED.add(Purchase(lifetime, "GPA.1"))
        val main = openMain().get()
        assertTrue(prefs().getBoolean("premiumpass"))
        // For the lifetime pass pass_type stays false; the rewarded 12-hour pass below sets it to
        // true.
        assertFalse(prefs().getBoolean("pass_type"))
        assertEquals(View.GONE, main.advanceFragment.removeAdsButton!!.visibility)
    }

    @Test
    fun rewardedAdGivesATwelveHourPassThatEnds() {
        // With testFill set, a rewarded ad is available, so the popup shows ll_premium.
        RewardedAd.testFill = true
        val controller = openMain()
        val main = controller.get()
        val popup = openPopup(main)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.ll_premium).visibility)
        // The reward is expected to grant the pass at once and to hide every remove-ads button and
        // the banner.
        popup.findViewById<View>(R.id.ll_premium).performClick()
        assertTrue(prefs().getBoolean("premiumpass"))
        assertTrue(prefs().getBoolean("pass_type"))
        assertTrue(prefs().getString("currentTime").isNotEmpty())
        assertEquals(View.GONE, main.basicFragment.removeAdsButton!!.visibility)
        assertEquals(View.GONE, main.advanceFragment.removeAdsButton!!.visibility)
        assertEquals(View.GONE, main.adView!!.visibility)

        // Backdating by 13 hours puts the pass past its limit. Pausing and resuming makes
        // MainActivity check the status again, drop both flags and show the button again.
        prefs().putString("currentTime", storedTime(13))
        controller.pause().resume()
        assertFalse(prefs().getBoolean("premiumpass"))
        assertFalse(prefs().getBoolean("pass_type"))
        assertEquals(View.VISIBLE, main.advanceFragment.removeAdsButton!!.visibility)
    }

    @Test
    fun passEndsAtTwelveHours() {
        // openMain is called only so LoudlyApp and its preferences exist.
        openMain()
        // At 11 hours the pass holds and at 12 hours it ends, so the limit is reached at exactly
        // 12. An empty stored time ends the pass even when premiumpass was true.
        prefs().putString("currentTime", storedTime(11))
        AppUtils.checkPremiumStatus(prefs())
        assertTrue(prefs().getBoolean("premiumpass"))
        prefs().putString("currentTime", storedTime(12))
        AppUtils.checkPremiumStatus(prefs())
        assertFalse(prefs().getBoolean("premiumpass"))
        prefs().putString("currentTime", "")
        prefs().putBoolean("premiumpass", true)
        AppUtils.checkPremiumStatus(prefs())
        assertFalse(prefs().getBoolean("premiumpass"))
    }

    @Test
    fun bannersShowWhileNotPremium() {
        val main = openMain().get()
        // Without premium, fl_ad_container's first child is the banner AdView, and each
        // RelativeLayout holds one child.
        assertTrue(main.view<FrameLayout>(R.id.fl_ad_container).getChildAt(0) is AdView)
        assertEquals(1, main.view<RelativeLayout>(R.id.rl_vungle_container).childCount)
        assertEquals(1, main.view<RelativeLayout>(R.id.rl_vungle).childCount)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(settings.view<FrameLayout>(R.id.fl_ad_container).getChildAt(0) is AdView)
    }

    @Test
    fun premiumShowsNoBanner() {
        // The flag is stored before openMain so it is in place when the activity is created.
        prefs().putBoolean("premiumpass", true)
        val main = openMain().get()
        assertEquals(0, main.view<FrameLayout>(R.id.fl_ad_container).childCount)
        assertEquals(0, main.view<RelativeLayout>(R.id.rl_vungle_container).childCount)
        assertEquals(0, main.view<RelativeLayout>(R.id.rl_vungle).childCount)
        assertEquals(View.GONE, main.basicFragment.removeAdsButton!!.visibility)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.GONE, settings.view<FrameLayout>(R.id.fl_ad_container).visibility)
    }

    @Test
    fun firstStartShowsTheTutorialStepsOnce() {
        openMain()
        val steps = mutableListOf<String>()
        // Runs tasks posted within the first second after launch, where the first tutorial dialog
        // is expected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Each positive click is expected to close one step and show the next, five in all, in the
        // order listed below.
        repeat(5) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            steps += shadowOf(dialog).message.toString()
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf(R.string.um_basic_advance, R.string.um_floating_widget, R.string.um_intercom,
            R.string.um_settings, R.string.um_premium).map { app.getString(it) }, steps)

        // Dialogs already shown are skipped by index. A second launch must not add a dialog with
        // step one's message.
        val shown = ShadowAlertDialog.getShownDialogs().size
        openMain()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(ShadowAlertDialog.getShownDialogs().drop(shown).none { shadowOf(it as android.app.AlertDialog).message?.toString() == steps[0] })
    }

    @Test
    fun contactSupportRegistersOnceThenOpensTheConversation() {
        val main = openMain().get()
        // Clears the starts made during launch so only the support clicks are checked.
        while (shadowOf(app).nextStartedActivity != null) Unit
        main.view<View>(R.id.iv_contact_support).performClick()
        // The loading dialog is expected to be closed once the conversation is started.
        assertFalse(main.loadingDialog!!.isShowing)
        assertEquals(ConversationActivity::class.java.name, startedActivity())
        // A second click must again open the conversation.
        main.view<View>(R.id.iv_contact_support).performClick()
        assertEquals(ConversationActivity::class.java.name, startedActivity())

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.view<View>(R.id.rl_contact_support).performClick()
        assertEquals(ConversationActivity::class.java.name, startedActivity())
    }
}
