/*
 * Shows a congratulations dialog with rate, more-apps and close buttons. create builds it with the
 * Callback that receives the first two choices, and the fragment inflates dialog_congrats on a
 * transparent window.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.util.clickSound

class CongratsDialog : DialogFragment() {

    interface Callback {
        fun onRate()
        fun onMoreApps()
    }

    companion object {
        fun create(callback: Callback): CongratsDialog {
            return CongratsDialog().apply {
                this.callback = callback
            }
        }
    }

    /**
     * Must be set, normally through create, before a rate or more-apps tap. Reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.dialog_congrats, container, false)
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        // The call is skipped when there is no dialog yet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The rate and more-apps handlers leave the dialog open; only ibClose dismisses it.
        view.findViewById<ConstraintLayout>(R.id.bRate).setOnClickListener {
            clickSound("congratsDialogRate")
            callback.onRate()
        }

        view.findViewById<ConstraintLayout>(R.id.bMoreApps).setOnClickListener {
            clickSound("congratsDialogMoreApps")
            callback.onMoreApps()
        }

        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("congratsDialogClose")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
