/*
 * Base activity that inflates a subclass layout and fills its adBanner container with one AdMob
 * banner, or hides the container when ads are off. onCreate creates or reuses the AdView and loads
 * it, onDestroy destroys it, and hideBanner and toggleBanner change only the container's
 * visibility afterwards.
 */
package com.d.jigsaw.ads

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

abstract class BannerActivity : AppCompatActivity() {
    /**
     * Must name a layout holding a FrameLayout with id adBanner, because onCreate inflates it
     * before any lookup.
     */
    abstract var layoutId: Int
    private val adSize : AdSize = AdSize.BANNER
    /**
     * Looked up on every access, so it is usable only after setContentView.
     */
    private val adBanner: FrameLayout
        get() = findViewById(R.id.adBanner)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        if (JigsawApp.prefs.areAdsOff) {
            adBanner.visibility = View.GONE
        } else {
            adBanner.visibility = View.VISIBLE
            // Reuses an AdView already in the container, which must then be its first child.
            val adView = if (adBanner.childCount == 0) {
                AdView(this).also {
                    adBanner.addView(it)
                }
            } else {
                adBanner.getChildAt(0) as AdView
            }
            adView.adUnitId = getString(R.string.admob_banner_id)
            adView.adSize = adSize

            val builder = AdRequest.Builder()
            // Without consent, the npa extra asks AdMob for non-personalized ads.
            if (!JigsawApp.prefs.adsConsentGiven) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            val adRequest = builder.build()

            adView.loadAd(adRequest)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        (adBanner.getChildAt(0) as? AdView)?.destroy()
        super.onDestroy()
    }

    fun hideBanner() {
        adBanner.visibility = View.GONE
    }

    fun toggleBanner() {
        if (adBanner.visibility == View.VISIBLE)
            adBanner.visibility = View.GONE
        else
            adBanner.visibility = View.VISIBLE
    }
}
