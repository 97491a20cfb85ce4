package com.d.jigsaw.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.d.jigsaw.R
import com.d.jigsaw.activities.SplashActivity
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Prefs
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * Registers itself for activity and process lifecycle callbacks on creation, so one instance per
 * app is expected; a second would track activities and fetch ads independently.
 */
class AppOpenManager(val app: JigsawApp) : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    private var isForce: Boolean = false
    var isShowingAd = false
        private set

    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    private val adUnitId: String

    private var currentActivity: Activity? = null
    private var loadTime = 0L
    var callback: Callback? = null
    private val adRequest: AdRequest
        get() {
            val builder = AdRequest.Builder()
            // Without consent the request carries npa=1 so only non-personalized ads are
            // requested.
            if (!JigsawApp.prefs.adsConsentGiven) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            return builder.build()
        }

    init {
        adUnitId = app.getString(R.string.admob_open_app_ad_id)
        app.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Shows the open ad even while the splash screen is in front.
     */
    fun forceShowIfAvailable() {
        isForce = true
        showAdIfAvailable()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
    }

    /** ActivityLifecycleCallback methods  */
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        bundle: Bundle
    ) {
    }

    /**
     * A destroyed activity is no longer current, so no show call targets it or keeps it alive.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    /**
     * Show the ad if one isn't already showing.
     */
    fun showAdIfAvailable() {
        if (JigsawApp.prefs.areAdsOff) return
        // fetch instead while an ad is showing or none is ready
        if (isShowingAd || !isAdAvailable()) {
            fetchAd()
            return
        }

        // The splash screen is skipped unless forced; isForce is cleared before showing so a later
        // automatic call does not bypass the splash check.
        if (isForce || currentActivity !is SplashActivity) {
            isForce = false
            // Set full screen content callback and then show the ad.
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // The shown ad cannot be shown again, so it is dropped before fetching a
                        // replacement; otherwise fetchAd would see it as still available and skip
                        // loading.
                        appOpenAd = null
                        isShowingAd = false
                        fetchAd()
                        callback?.onOpenAdClosed()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
                    override fun onAdShowedFullScreenContent() {
                        // isShowingAd becomes true only once the ad is on screen, not when show is
                        // called.
                        isShowingAd = true
                    }
                }
            appOpenAd!!.show(currentActivity, fullScreenContentCallback)
        } else {
            fetchAd()
        }
    }

    /**
     * Each call replaces loadCallback; a second fetch before the first returns starts another
     * load, and whichever finishes last sets appOpenAd.
     */
    private fun fetchAd() {
        if (JigsawApp.prefs.areAdsOff) return

        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
                callback?.onOpenAdLoaded()
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }
        AppOpenAd.load(app, adUnitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
    }

    /**
     * Check if ad was loaded less than n hours ago.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Example: loaded 3 hours ago gives 10800000 ms, under 4 * 3600000 = 14400000, so the ad
        // is still fresh.
        val dateDifference = Date().time - loadTime
        return dateDifference < Prefs.HOUR_MS * numHours
    }

    /**
     * Check if ad exists and can be shown.
     */
    fun isAdAvailable(): Boolean {
        // An ad is only usable for 4 hours after loading; loadTime starts at 0, so with no ad
        // loaded the null check alone decides.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    interface Callback {
        fun onOpenAdLoaded()
        fun onOpenAdClosed()
    }
}
