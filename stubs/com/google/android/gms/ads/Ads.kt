// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves. No network: a load succeeds a moment later on the main looper (or fails with no
// fill while MobileAds.noFill is set), a show reports opened (and a rewarded ad its reward), then
// closed. Views draw a plain "Ad" placeholder. Only the members the app calls.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    var isInitialized = false
        private set

    /** Set by tests: every load then fails with no fill. */
    @JvmStatic var noFill = false

    @JvmStatic fun initialize(context: Context) {
        isInitialized = true
    }

    internal val handler get() = Handler(Looper.getMainLooper())

    /** Runs onLoaded (or, with no fill, onFailed) a moment later on the main looper. */
    internal fun load(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        handler.post { if (noFill) onFailed(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill")) else onLoaded() }
    }
}

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extras[adapterClass]

    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle) = apply { extras[adapterClass] = bundle }
        fun build() = AdRequest(extras.toMap())
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

/** The banner: a plain box that says "Ad" once loaded. */
class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var lastRequest: AdRequest? = null
        private set
    private var destroyed = false

    init {
        gravity = Gravity.CENTER
    }

    fun loadAd(request: AdRequest) {
        checkNotNull(adUnitId) { "adUnitId must be set before loadAd" }
        checkNotNull(adSize) { "adSize must be set before loadAd" }
        lastRequest = request
        MobileAds.load({
            if (destroyed) return@load
            text = "Ad"
            setBackgroundColor(Color.LTGRAY)
            setTextColor(Color.BLACK)
        }, {})
    }

    /** A load still on its way no longer fills a destroyed banner. */
    fun destroy() {
        destroyed = true
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set
    var isLoading = false
        private set
    var lastRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        lastRequest = request
        isLoading = true
        MobileAds.load({
            isLoading = false
            isLoaded = true
            adListener?.onAdLoaded()
        }, {
            isLoading = false
            adListener?.onAdFailedToLoad(it.code)
        })
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        // Closed follows at once here; the real ad closes only when the user dismisses it.
        MobileAds.handler.post { adListener?.onAdClosed() }
    }
}
