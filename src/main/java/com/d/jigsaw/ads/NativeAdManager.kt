/*
 * Loads batches of AdMob unified native ads into a list and reports once per batch through
 * Callback. loadNatives clears the list and starts a request. onUnifiedNativeAdLoaded appends each
 * ad and fires onNativeLoaded when the loader stops loading, while onAdFailedToLoad fires
 * onNativeFailedToLoad. populate then binds an ad by index to a TemplateView.
 */
package com.d.jigsaw.ads

import android.app.Activity
import android.os.Bundle
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdManager(activity: Activity, val callback: Callback) :
    AdListener(), UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    companion object {
        private val TAGG = "bla"
    }

    private val nativeAdLoader: AdLoader
    val unifiedNativeAds: MutableList<UnifiedNativeAd> = ArrayList()
    private val adsCount: Int
        get() = unifiedNativeAds.size
    /**
     * Allows at most one of onNativeLoaded or onNativeFailedToLoad per loadNatives call; whichever
     * comes first clears it.
     */
    private var shouldNotifyOnLoad = false
    /**
     * Once a throwing loadAds sets this, every later loadNatives returns at once for this
     * manager's life.
     */
    private var fatalError = false

    init {
        nativeAdLoader = AdLoader.Builder(activity, activity.getString(R.string.admob_native)
        )
            .forUnifiedNativeAd(this)
            .withAdListener(this)
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    }

    override fun onAdClosed() {
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        if (shouldNotifyOnLoad) {
            callback.onNativeFailedToLoad()
            shouldNotifyOnLoad = false
        }
    }

    override fun onAdOpened() {
    }

    fun loadNatives(count: Int) {
        if (fatalError) {
            return
        }
        if (JigsawApp.prefs.areAdsOff) return
        // An overlapping load is not started, and the current list is left as it is.
        if (nativeAdLoader.isLoading) {
            return
        }

        shouldNotifyOnLoad = true
        unifiedNativeAds.clear()

        val builder = AdRequest.Builder()
        if (!JigsawApp.prefs.adsConsentGiven) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        val adRequest = builder.build()

        try {
            nativeAdLoader.loadAds(adRequest, count)
        } catch (e: Error) {
            fatalError = true
        } catch (e: Exception) {
            fatalError = true
        }
    }

    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        unifiedNativeAds.add(unifiedNativeAd)
        // For count 3, the first two ads arrive while isLoading is true; after the third it is
        // false, so onNativeLoaded fires once.
        if (!nativeAdLoader.isLoading) { // notify after all loaded
            if (shouldNotifyOnLoad) {
                callback.onNativeLoaded()
                shouldNotifyOnLoad = false
            }
        }
    }

    fun hasAd(): Boolean {
        return !unifiedNativeAds.isEmpty()
    }

    fun populate(templateView: TemplateView, index: Int) {
        // An index at or past the loaded count leaves the view unchanged.
        if (index < adsCount) {
            templateView.setNativeAd(unifiedNativeAds[index])
        }
    }

    interface Callback {
        fun onNativeLoaded()
        fun onNativeFailedToLoad()
    }
}
