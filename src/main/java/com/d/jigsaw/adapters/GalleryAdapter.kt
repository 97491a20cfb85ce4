package com.d.jigsaw.adapters

import android.view.View
import android.view.ViewGroup
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.ads.NativeAdManager
import com.d.jigsaw.ads.TemplateView
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.SHOW_NATIVE_AD_EVERY
import com.d.jigsaw.util.AssetPreview
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Gallery with native ads placed at every 7th adapter position, starting at 7, for as many ads as
 * are loaded and fit the previews.
 */
class GalleryAdapter(mainActivity: MainActivity) : BaseGalleryAdapter(mainActivity) {

    private val nativeAdManager: NativeAdManager
    private val ads: MutableList<UnifiedNativeAd> = mutableListOf()

    init {
        nativeAdManager = NativeAdManager(mainActivity, object : NativeAdManager.Callback {
            override fun onNativeLoaded() {
                updateAds()
            }

            override fun onNativeFailedToLoad() {}
        })
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        when (getItemViewType(position)) {
            VT_IMG ->
                view = getItemView(position, convertView, parent)
            else -> {
                val holder: NativeAdViewHolder
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_native_ad, parent, false)
                    holder = NativeAdViewHolder(view)
                    view.tag = holder
                } else {
                    view = convertView
                    holder = view.tag as NativeAdViewHolder
                }
                // Maps the slot to an ad index, so position 7 uses ad 0 and position 14 uses ad 1.
                nativeAdManager.populate(holder.nativeAd, position / SHOW_NATIVE_AD_EVERY - 1)
            }
        }
        return view
    }

    /**
     * The count includes the ad slots, so every ad slot must be matched by getItemViewType
     * returning VT_AD.
     */
    override fun getCount(): Int = previews.size + ads.size

    // Every 7th position holds a native ad, so skip the ads placed before this position
    public override fun getItemPosition(position: Int): Int = position - if (ads.isEmpty()) 0 else Math.min(position / SHOW_NATIVE_AD_EVERY, ads.size)

    /**
     * Position 0 is never an ad. Position 7k is an ad only while k ≤ ads.size, so with 2 ads,
     * position 21 is an image.
     */
    override fun getItemViewType(position: Int): Int {
        var type = VT_IMG
        if (!ads.isEmpty() && position > 0) {
            if (position % SHOW_NATIVE_AD_EVERY == 0 && position / SHOW_NATIVE_AD_EVERY <= ads.size) {
                type = VT_AD
            }
        }
        return type
    }

    override fun setPreviews(images: List<AssetPreview>) {
        // Ads loaded for an earlier list may not fit this one; the load below brings them back.
        ads.clear()
        super.setPreviews(images)
        if (!JigsawApp.prefs.areAdsOff) {
            // One ad per 7 images, capped at 5. For example, 30 images load 4 ads, and 6 images
            // load none.
            val n = Math.min(images.size / SHOW_NATIVE_AD_EVERY, 5)
            if (n > 0) {
                nativeAdManager.loadNatives(n)
            }
        }
    }

    private fun updateAds() {
        // Replaces the ads with the loaded set, which shifts every later image position when the
        // count changes; a set loaded for a longer list keeps only one ad per 7 previews.
        ads.clear()
        ads.addAll(nativeAdManager.unifiedNativeAds.take(previews.size / SHOW_NATIVE_AD_EVERY))
        notifyDataSetChanged()
    }

    fun removeAds() {
        ads.clear()
        notifyDataSetChanged()
    }

    inner class NativeAdViewHolder(v: View) {
        val nativeAd: TemplateView = v.findViewById(R.id.nativeAd)
    }
}
