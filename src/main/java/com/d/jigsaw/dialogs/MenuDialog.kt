/*
 * Shows the app menu as a dialog fragment and passes each item tap to a Callback that the host
 * supplies. create stores a flag in the arguments bundle and assigns the callback. onCreateView
 * inflates the layout on a transparent window. onViewCreated hides the image items when the flag
 * is false, then wires each item to play a click sound, call its Callback method and dismiss. The
 * close button dismisses without touching the callback.
 */
package com.d.jigsaw.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.util.clickSound

class MenuDialog : DialogFragment() {

    /**
     * Read once, on first access. When no arguments bundle exists it falls back to true, so the
     * full menu shows.
     */
    private val isPuzzleMenu: Boolean by lazy { arguments?.getBoolean(KEY_IS_PUZZLE_MENU) ?: true }

    /**
     * Must be set before any item is tapped, or the lateinit access throws; create sets it.
     */
    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_menu, container, false)
        // Clears the default window background so only the inflated layout's own drawing shows;
        // dialog may be null here, hence the safe calls.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: create(cb, false) stores false, so these three items are gone. Their listeners
        // are still attached below but cannot be tapped while hidden.
        if (!isPuzzleMenu) {
            view.findViewById<LinearLayout>(R.id.bMenuSetAsWallpaper).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.bMenuSaveToGallery).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.bMenuRestart).visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.bMenuRemoveAds).setOnClickListener {
            clickSound("menuDialogDisableAds")
            callback.onMenuRemoveAds()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.bMenuRate).setOnClickListener {
            clickSound("menuDialogRate")
            callback.onMenuRate()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.bMenuMoreApps).setOnClickListener {
            clickSound("menuDialogMoreApps")
            callback.onMenuMoreApps()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.bMenuSaveToGallery).setOnClickListener {
            clickSound("menuDialogSaveToGallery")
            callback.onMenuSaveToGallery()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.bMenuSetAsWallpaper).setOnClickListener {
            clickSound("menuDialogSetAsWallpaper")
            callback.onMenuSetAsWallpaper()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.bMenuRestart).setOnClickListener {
            clickSound("menuDialogRestart")
            callback.onMenuRestart()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("menuDialogClose")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {

        private const val KEY_IS_PUZZLE_MENU = "KEY_IS_PUZZLE_MENU"

        /**
         * showImgItems becomes the KEY_IS_PUZZLE_MENU argument, while the callback is set on the
         * instance and not in the bundle.
         */
        fun create(callback: Callback, showImgItems: Boolean = true): MenuDialog {
            val dialog = MenuDialog()
            val args = Bundle()
            args.putBoolean(KEY_IS_PUZZLE_MENU, showImgItems)
            dialog.arguments = args
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun onMenuSaveToGallery()
        fun onMenuMoreApps()
        fun onMenuRate()
        fun onMenuRemoveAds()
        fun onMenuSetAsWallpaper()
        fun onMenuRestart()
    }
}
