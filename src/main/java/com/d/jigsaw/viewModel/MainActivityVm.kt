package com.d.jigsaw.viewModel

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.d.jigsaw.app.EXTERNAL_FOLDER_NAME
import com.d.jigsaw.util.AssetPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MainActivityVm(application: Application) : AndroidViewModel(application) {
    private val _images = MutableLiveData<List<AssetPreview>>()
    private val _savedToGalleryEvent = MutableLiveData<String>()

    val images: LiveData<List<AssetPreview>> = _images
    val previews: LiveData<List<AssetPreview>> = _images
    val savedToGalleryEvent: LiveData<String> = _savedToGalleryEvent

    fun loadImages() {
        val names = getApplication<Application>().assets.list(PUZZLES_FOLDER).orEmpty().sorted()
        _images.value = names.map { AssetPreview("$PUZZLES_FOLDER/$it") }
    }

    /**
     * Decodes a small preview off the main thread; a view recycled for another picture meanwhile
     * keeps its new one.
     */
    fun setPreviewBitmapTo(preview: AssetPreview, imageView: ImageView) {
        imageView.tag = preview
        viewModelScope.launch {
            val bmp = withContext(Dispatchers.IO) { preview.decode(PREVIEW_WIDTH) }
            if (imageView.tag == preview) imageView.setImageBitmap(bmp)
        }
    }

    /**
     * Copies the picture into the shared pictures under EXTERNAL_FOLDER_NAME and posts where it
     * went, or an empty string when it failed.
     */
    fun saveAssetToGallery(context: Context, asset: AssetPreview) {
        val name = asset.filePath.substringAfterLast('/')
        val path = try {
            context.assets.open(asset.filePath).use { input ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val folder = Environment.DIRECTORY_PICTURES + File.separator + EXTERNAL_FOLDER_NAME
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.RELATIVE_PATH, folder)
                    }
                    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    context.contentResolver.openOutputStream(uri)!!.use { input.copyTo(it) }
                    folder + File.separator + name
                } else {
                    @Suppress("DEPRECATION")
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), EXTERNAL_FOLDER_NAME)
                    val file = File(dir.apply { mkdirs() }, name)
                    file.outputStream().use { input.copyTo(it) }
                    MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
                    file.path
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        _savedToGalleryEvent.value = path
    }

    companion object {
        const val PUZZLES_FOLDER = "puzzles"
        private const val PREVIEW_WIDTH = 256
    }
}
