package com.d.jigsaw.controllers

import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Screen
import com.d.jigsaw.dialogs.UnlockPuzzleDialog
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound

/**
 * Owns the gallery grid: opens the unlock dialog for locked items and starts the puzzle for
 * unlocked ones.
 */
class GalleryVc(private val mainActivity: MainActivity) : UnlockPuzzleDialog.Callback {
    private val galleryAdapter: GalleryAdapter by lazy { GalleryAdapter(mainActivity) }
    /**
     * Set just before the unlock dialog opens, so the dialog callback unlocks that item.
     */
    private var positionToUnlock = 0
    var indexToSolve = 0

    fun setup() {
        mainActivity.findViewById<GridView>(R.id.gvGallery).adapter = galleryAdapter
        // Click listener attached for each item in the Gallery
        mainActivity.findViewById<GridView>(R.id.gvGallery).setOnItemClickListener { _, _, position, _ ->
            clickSound("galleryItem")
            // Check if the item is locked
            if (JigsawApp.prefs.isImageLocked(galleryAdapter.getItemPosition(position))) {
                // Remember which item to unlock
                positionToUnlock = galleryAdapter.getItemPosition(position)
                // Create a dialog to unlock the item
                UnlockPuzzleDialog
                    .create(this)
                    .show(mainActivity.supportFragmentManager, "UnlockPuzzleDialog")
            } else {
                // Remember which image to solve
                indexToSolve = galleryAdapter.getItemPosition(position)
                // Navigate to the puzzle screen
                mainActivity.show(Screen.Puzzle)
            }
        }
        // Previews are pushed to the adapter whenever the model updates them, then the initial
        // load is started.
        mainActivity.model.previews.observe(mainActivity) {
            galleryAdapter.setPreviews(it)
        }
        mainActivity.model.loadImages()
    }

    fun show() {
        mainActivity.findViewById<FrameLayout>(R.id.galleryScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<FrameLayout>(R.id.galleryScreen).visibility = View.GONE
    }

    /**
     * Unlock the image in the Gallery
     */
    fun unlockImage() {
        // Change the saved preferences with the changes
        JigsawApp.prefs.setImageLocked(positionToUnlock, false)
        // Reduce the coins by the unlock price
        JigsawApp.prefs.coins -= COINS_PRICE_FOR_UNLOCKING_PUZZLE
        // Update UI
        refreshGallery()
        // Coins change without the text refreshing itself, so it is updated by hand.
        mainActivity.updateCoinsText()

    }

    /**
     * Refresh gallery in the UI
     */
    fun refreshGallery() {
        galleryAdapter.notifyDataSetChanged()
    }

    fun getSelectedImage(): AssetPreview {
        val images = mainActivity.model.images.value
        // Falls back to the adapter's item when the model's image list is null or empty.
        return if (images.isNullOrEmpty()) galleryAdapter.getItemWithIndex(indexToSolve) else images[indexToSolve]
    }

    fun removeAdsNotionsFromUi() {
        if (JigsawApp.prefs.areAdsOff) galleryAdapter.removeAds()
    }

    override fun onUnlockPuzzle() {
        // Unlocking costs 20 coins, the same amount unlockImage subtracts.
        if (JigsawApp.prefs.coins >= COINS_PRICE_FOR_UNLOCKING_PUZZLE) {
            unlockImage()
        } else {
            // Not enough coins dialog
            mainActivity.showNotEnoughCoinsDialog()
        }
    }
}
