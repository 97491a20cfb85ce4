// Stand-in for Google Mobile Ads' rewarded ad (see ../Ads.kt): a show reports opened, the reward,
// then closed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(error: LoadAdError) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(error: AdError) {}
}

class RewardedAd(context: Context, val adUnitId: String) {
    var isLoaded = false
        private set
    var lastRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        lastRequest = request
        MobileAds.load({
            isLoaded = true
            callback.onRewardedAdLoaded()
        }, { callback.onRewardedAdFailedToLoad(it) })
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) {
            callback.onRewardedAdFailedToShow(AdError(0, "Not loaded"))
            return
        }
        isLoaded = false
        // No ad is displayed; the activity is ignored.
        callback.onRewardedAdOpened()
        // The reward is fixed at one "coins", ignoring what an ad unit is set to grant.
        callback.onUserEarnedReward(RewardItem("coins", 1))
        MobileAds.handler.post { callback.onRewardedAdClosed() }
    }
}
