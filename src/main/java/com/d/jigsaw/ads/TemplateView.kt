package com.d.jigsaw.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.d.jigsaw.R
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * The gallery's native ad cell: shows the ad's headline in the template.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val headline: TextView by lazy { findViewById(R.id.tvAdHeadline) }

    fun setNativeAd(ad: UnifiedNativeAd) {
        headline.text = ad.headline
    }
}
