package com.d.jigsaw.ads

interface InterCallback {
    fun onInterReadyToShow()
    fun onInterFailedToLoad()
    fun onInterClosed()
}

interface RewardedCallback {
    fun onRewardedReadyToShow()
    fun onRewardedFailedToLoad()
    fun onRewarded()
}
