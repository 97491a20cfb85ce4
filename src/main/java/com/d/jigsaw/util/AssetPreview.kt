package com.d.jigsaw.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.d.jigsaw.app.JigsawApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One puzzle picture in the app's assets; filePath is what AssetManager.open takes.
 */
data class AssetPreview(val filePath: String) {

    /**
     * Decodes the picture scaled to the given width, keeping its proportions.
     */
    fun decode(width: Int): Bitmap? {
        val assets = JigsawApp.app.assets
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        assets.open(filePath).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (width <= 0 || bounds.outWidth <= 0) return null
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        while (bounds.outWidth / (options.inSampleSize * 2) >= width) options.inSampleSize *= 2
        val bmp = assets.open(filePath).use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val height = (bmp.height.toLong() * width / bmp.width).toInt()
        return Bitmap.createScaledBitmap(bmp, width, height, true)
    }

    suspend fun getImageBitmap(width: Int): Bitmap? = withContext(Dispatchers.IO) { decode(width) }
}
