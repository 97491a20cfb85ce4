/*
 * Wraps one AdMob interstitial bound to an activity. loadInterstitial requests it,
 * showInterstitial shows it once loaded, and the listener forwards open and close events to
 * InterCallback. Callers learn of failure only through onInterFailedToLoad, which showInterstitial
 * calls whenever it cannot show.
 */
package com.d.jigsaw.ads

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterAdManager(private val activity: AppCompatActivity, private val callback: InterCallback) {
    private val interstitialAd =
        InterstitialAd(activity).apply {
            adUnitId = activity.getString(R.string.admob_inter_id)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdOpened() {
                    // Fires when the ad opens on screen after show(), not when loading finishes.
                    callback.onInterReadyToShow()
                }

                override fun onAdClosed() {
                    callback.onInterClosed()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                }
            }
        }

    fun isInterReady() = interstitialAd.isLoaded
    fun loadInterstitial() {
        if (JigsawApp.prefs.areAdsOff) return
        // A loaded ad is kept instead of being replaced by a new request.
        if (!interstitialAd.isLoaded) {
            val builder = AdRequest.Builder()
            if (!JigsawApp.prefs.adsConsentGiven) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            val adRequest = builder.build()
            interstitialAd.loadAd(adRequest)
        }
    }

    fun showInterstitial() {
        // With ads off the caller still gets the failure callback, so its flow continues.
        if (JigsawApp.prefs.areAdsOff) {
            callback.onInterFailedToLoad()
            return
        }
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            // Both branches report failure at once; a new load starts only when none is in
            // progress.
            if (interstitialAd.isLoading) {
                callback.onInterFailedToLoad()
            } else {
                callback.onInterFailedToLoad()
                loadInterstitial()
            }
        }
    }
}
