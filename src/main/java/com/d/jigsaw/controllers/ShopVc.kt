/*
 * Drives the shop screen inside MainActivity's own layout. setup wires the buy, earn and back
 * buttons to MainActivity methods and fills the reward label, and show, hide and isVisible switch
 * and read the shopScreen container. The other methods fill the price and coin texts or collapse
 * offers. The class keeps no view references or state of its own: every method looks its views up
 * again through findViewById, so it works only once the MainActivity layout holding these ids is
 * in place. setup must run before any of the shop buttons react to taps.
 */
package com.d.jigsaw.controllers

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_REWARD_FOR_REWARDED_VIDEO
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.billing.localdb.AugmentedSkuDetails
import com.d.jigsaw.util.clickSound

class ShopVc(private val mainActivity: MainActivity) {

    /**
     * Only registers listeners. Calling it again replaces them rather than adding more, because
     * setOnClickListener keeps one listener per view.
     */
    fun setup() {
        mainActivity.findViewById<View>(R.id.bShopBuyNoAds).setOnClickListener {
            clickSound("shopDisableAds")
            mainActivity.buyNoAds()
        }
        mainActivity.findViewById<View>(R.id.bShopBuyInfiniteCoins).setOnClickListener {
            clickSound("shopInfiniteCoins")
            mainActivity.buyInfiniteCoins()
        }
        mainActivity.findViewById<View>(R.id.bShopEarnCoins).setOnClickListener {
            clickSound("shopEarnCoins")
            mainActivity.getCoinsForRewarded()
        }

        mainActivity.findViewById<ImageButton>(R.id.ibShopBack).setOnClickListener {
            clickSound("shopToolbarBack")
            mainActivity.onBackPressed()
        }

        // The reward constant is shown as its plain decimal digits through toString, with no
        // formatting or suffix added.
        mainActivity.findViewById<TextView>(R.id.tvEarnCoinsReward).text = COINS_REWARD_FOR_REWARDED_VIDEO.toString()
    }

    fun show() {
        mainActivity.findViewById<ConstraintLayout>(R.id.shopScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<ConstraintLayout>(R.id.shopScreen).visibility = View.GONE
    }

    fun updateCoinsText(coinsText: String) {
        mainActivity.findViewById<TextView>(R.id.tvCoinsShop).text = coinsText
    }

    /**
     * Each entry is matched by its sku string, and entries with any other sku are skipped. If a
     * known sku appears twice, the later entry's price wins. A label whose sku is missing from the
     * list keeps its old text, so an empty list changes nothing.
     */
    fun updatePrices(list: List<AugmentedSkuDetails>){
        for (details in list) {
            val sku = details.sku
            if(sku == "disable_ads") {
                mainActivity.findViewById<TextView>(R.id.tvNoAdsPrice).text = details.price
            } else
            if(sku == "infinite_coins") {
                mainActivity.findViewById<TextView>(R.id.tvInfiniteCoinsPrice).text = details.price
            }
        }
    }

    fun removeAdsNotionsFromUi() {
        // if ads are disabled we don't show no ads button
        if(JigsawApp.prefs.areAdsOff) {
            removeNoAdsButton()
        }
    }

    /**
     * Unlike removeAdsNotionsFromUi, this runs with no preference check, so the caller decides
     * when the coin offers disappear.
     */
    fun removeBuyCoinsFromUi() {
        // hides both the buy coins and the earn coins buttons
        removeBuyCoinsButton()
        removeEarnCoinsButton()
    }

    /**
     * Views are set to GONE rather than INVISIBLE, so the button, icon, label and price all give
     * up their layout space.
     */
    private fun removeNoAdsButton() {
        arrayOf(R.id.bShopBuyNoAds).forEach {
            mainActivity.findViewById<View>(it).visibility = View.GONE
        }
        arrayOf(R.id.ivNoAds).forEach{
            mainActivity.findViewById<ImageView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvNoAds).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvNoAdsPrice).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
    }

    private fun removeBuyCoinsButton() {
        arrayOf(R.id.bShopBuyInfiniteCoins).forEach {
            mainActivity.findViewById<View>(it).visibility = View.GONE
        }
        arrayOf(R.id.ivInfiniteCoins).forEach{
            mainActivity.findViewById<ImageView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvInfiniteCoins).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvInfiniteCoinsPrice).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvBuyInfiniteCoins).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
    }

    /**
     * This also hides tvEarnCoinsReward, the label that setup fills with the reward amount.
     */
    private fun removeEarnCoinsButton() {
        arrayOf(R.id.bShopEarnCoins).forEach {
            mainActivity.findViewById<View>(it).visibility = View.GONE
        }
        arrayOf(R.id.ivEarnCoins).forEach{
            mainActivity.findViewById<ImageView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvEarnCoins).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
        arrayOf(R.id.tvEarnCoinsReward).forEach{
            mainActivity.findViewById<TextView>(it).visibility = View.GONE
        }
        arrayOf(R.id.ivEarnCoinsAd).forEach{
            mainActivity.findViewById<ImageView>(it).visibility = View.GONE
        }
    }

    /**
     * Returns true only for VISIBLE. Both GONE, which hide sets, and INVISIBLE count as not
     * visible.
     */
    fun isVisible(): Boolean {
        return mainActivity.findViewById<ConstraintLayout>(R.id.shopScreen).visibility == View.VISIBLE
    }
}
