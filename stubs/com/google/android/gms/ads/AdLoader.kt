// Stand-in for Google Mobile Ads' native ad loader (see Ads.kt): loads the asked number of plain
// native ads, one at a time on the main looper.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(
    val adUnitId: String,
    private val nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener,
    private val adListener: AdListener?
) {
    var isLoading = false
        private set
    var lastRequest: AdRequest? = null
        private set

    fun loadAds(request: AdRequest, count: Int) {
        lastRequest = request
        isLoading = true
        loadNext(count)
    }

    private fun loadNext(left: Int) {
        MobileAds.load({
            isLoading = left > 1
            // Every ad's headline is the fixed "Ad".
            nativeListener.onUnifiedNativeAdLoaded(UnifiedNativeAd("Ad"))
            if (isLoading) loadNext(left - 1)
        }, {
            isLoading = false
            adListener?.onAdFailedToLoad(it.code)
        })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { nativeListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        /**
         * Options are ignored here; the Mobile Ads loader applies them to its requests.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, checkNotNull(nativeListener), adListener)
    }
}
