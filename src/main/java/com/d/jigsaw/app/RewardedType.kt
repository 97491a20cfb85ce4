package com.d.jigsaw.app

/**
 * What MainActivity.reward() grants or does when a rewarded action completes.
 */
enum class RewardedType {
    None,
    UnlockImage,
    SaveToGallery,
    SaveToGalleryAndReturnToGallery,
    SetAsWallpaper,
    SetAsWallpaperAndReturnToGallery,
    GetCoinsForRewarded,
    GetX3CoinsForRewarded
}
