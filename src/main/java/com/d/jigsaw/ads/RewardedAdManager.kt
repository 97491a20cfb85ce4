package com.d.jigsaw.ads

import android.app.Activity
import com.d.jigsaw.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Keeps one rewarded ad loaded, also while ads are bought off: the shop still offers earning
 * coins. The next one loads after each show.
 */
class RewardedAdManager(private val activity: Activity, private val callback: RewardedCallback) {
    private var rewardedAd: RewardedAd? = null
    private var isLoading = false
    private var isActivityPaused = false

    init {
        load()
    }

    private fun load() {
        if (isLoading || rewardedAd?.isLoaded == true) return
        isLoading = true
        val ad = RewardedAd(activity, activity.getString(R.string.admob_rewarded_id))
        rewardedAd = ad
        ad.loadAd(buildAdRequest(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                isLoading = false
                callback.onRewardedReadyToShow()
            }

            override fun onRewardedAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                callback.onRewardedFailedToLoad()
            }
        })
    }

    fun isRewardedReady() = !isActivityPaused && rewardedAd?.isLoaded == true

    fun showRewarded() {
        val ad = rewardedAd ?: return
        ad.show(activity, object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) = callback.onRewarded()

            override fun onRewardedAdClosed() = load()

            override fun onRewardedAdFailedToShow(error: AdError) = load()
        })
    }

    fun onActivityPause() {
        isActivityPaused = true
    }

    fun onActivityResume() {
        isActivityPaused = false
        load()
    }

    fun onActivityDestroy() {
        rewardedAd = null
    }
}
