package com.d.jigsaw.ads

import android.content.Context
import android.os.Bundle
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

fun Context.initAds() = MobileAds.initialize(this)

/**
 * Without consent the request carries npa=1, so only non-personalised ads are served.
 */
fun buildAdRequest(): AdRequest {
    val builder = AdRequest.Builder()
    if (!JigsawApp.prefs.adsConsentGiven) {
        val extras = Bundle()
        extras.putString("npa", "1")
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }
    return builder.build()
}
