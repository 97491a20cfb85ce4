/*
 * Checks the ad flows, with MobileAds.noFill, set through TestApp, deciding whether any ad loads.
 * Timing checks move the main looper's clock by hand with waitMillis, so the splash delay and the
 * one-second interstitial wait pass in exact steps. Prefs carry coins, the ads-off flag and the
 * consent answer from one launch to the next within a test.
 */
package com.d.jigsaw.ads

import android.content.DialogInterface
import android.os.Looper
import android.widget.FrameLayout
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.d.jigsaw.R
import com.d.jigsaw.TestApp
import com.d.jigsaw.TestApp.click
import com.d.jigsaw.TestApp.clickItem
import com.d.jigsaw.TestApp.dialog
import com.d.jigsaw.TestApp.isShown
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.activities.SplashActivity
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.dialogs.NotEnoughCoinsDialog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Reading the next started activity removes it from the shadow's queue, so each call sees only
     * what started since the previous call; null means nothing started.
     */
    private fun SplashActivity.startedMain() = shadowOf(this).nextStartedActivity?.component?.className == MainActivity::class.java.name

    private fun waitMillis(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theSplashShowsAReadyAppOpenAdAndOpensMainWhenItCloses() {
        val splash = TestApp.launchSplash().get()
        TestApp.idle()
        // With an ad ready, idling alone is enough: Main starts without waiting out the splash
        // delay.
        assertTrue(splash.startedMain())
    }

    @Test
    fun withNoAppOpenAdTheSplashOpensMainAfterItsDelayAndWithAdsOffAtOnce() {
        val splash = TestApp.launchSplash(noFill = true).get()
        // Without an ad the splash holds Main back until SPLASH_MAX_DELAY. At 100 ms short nothing
        // has started, and the last 100 ms start it.
        waitMillis(SplashActivity.SPLASH_MAX_DELAY - 100)
        assertFalse(splash.startedMain())
        waitMillis(100)
        assertTrue(splash.startedMain())

        prefs.areAdsOff = true
        // With ads off the splash does not wait at all: Main has started right after setup.
        assertTrue(TestApp.launchSplash().get().startedMain())
    }

    @Test
    fun aRewardedAdEarnsTwentyCoinsAndWithNoneReadyNothing() {
        val main = TestApp.launchMain().get()
        main.click(R.id.ibShop)
        main.click(R.id.bShopEarnCoins)
        // 20 starting coins plus the 20 rewarded give 40.
        assertEquals(40, prefs.coins)

        // Prefs keep the 40 across this second launch, so an ad that is not ready must only toast
        // and leave the count unchanged.
        val noAd = TestApp.launchMain(noFill = true).get()
        noAd.click(R.id.tvCoins)
        noAd.dialog<NotEnoughCoinsDialog>().click(R.id.bEarnCoins)
        assertEquals(noAd.getString(R.string.rewarded_not_ready), ShadowToast.getTextOfLatestToast())
        assertEquals(40, prefs.coins)
    }

    @Test
    fun aScreenChangeWaitsASecondForTheInterstitialOrGoesAtOnceWithoutOne() {
        val main = TestApp.launchMain().get()
        // Entry 0 opens the gallery. With an interstitial ready the start screen stays until a
        // second has passed; without one the change is immediate.
        main.findViewById<GridView>(R.id.lvApps).clickItem(0)
        assertTrue(main.isShown(R.id.startScreen))
        waitMillis(1000)
        assertTrue(main.isShown(R.id.galleryScreen))

        val noAd = TestApp.launchMain(noFill = true).get()
        noAd.findViewById<GridView>(R.id.lvApps).clickItem(0)
        assertTrue(noAd.isShown(R.id.galleryScreen))
    }

    @Test
    fun theConsentAnswerIsAskedOnceAndWithoutConsentRequestsCarryNpa() {
        // Null consent leaves the question open, so the launch shows it as the latest dialog; the
        // negative button records it as asked and refused.
        TestApp.launchMain(consent = null)
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertTrue(prefs.adsConsentAsked && !prefs.adsConsentGiven)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A later MainActivity must not ask again, so the latest dialog is still the answered one,
        // and its banner request carries npa set to 1.
        assertTrue(ShadowDialog.getLatestDialog() === question)
        val banner = again.findViewById<FrameLayout>(R.id.adBanner).getChildAt(0) as AdView
        assertEquals("1", banner.lastRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))

        prefs.adsConsentGiven = true
        val consented = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = (consented.findViewById<FrameLayout>(R.id.adBanner).getChildAt(0) as AdView).lastRequest!!
        // Once consent is given, the request has no AdMob extras bundle at all.
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter::class.java))
    }
}
