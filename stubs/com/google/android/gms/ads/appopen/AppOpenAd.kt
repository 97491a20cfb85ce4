// Stand-in for Google Mobile Ads' app-open ad (see ../Ads.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor(val adUnitId: String, val request: AdRequest) {

    fun show(activity: Activity?, callback: FullScreenContentCallback) {
        // No screen is shown and the activity is ignored; callbacks alone mimic a show.
        callback.onAdShowedFullScreenContent()
        MobileAds.handler.post { callback.onAdDismissedFullScreenContent() }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
        open fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback?) {
            // Orientation is ignored.
            MobileAds.load({ callback?.onAppOpenAdLoaded(AppOpenAd(adUnitId, request)) }, { callback?.onAppOpenAdFailedToLoad(it) })
        }
    }
}
