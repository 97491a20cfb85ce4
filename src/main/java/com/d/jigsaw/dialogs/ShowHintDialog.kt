package com.d.jigsaw.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.app.COINS_PRICE_FOR_HINT
import com.d.jigsaw.util.clickSound

class ShowHintDialog : DialogFragment() {

    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_show_hint, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPrice).text = COINS_PRICE_FOR_HINT.toString()
        view.findViewById<ConstraintLayout>(R.id.bShowHint).setOnClickListener {
            clickSound("showHintDialogShowHint")
            callback.onShowHint()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("showHintDialogClose")
            dismiss()
        }
    }

    companion object {
        fun create(callback: Callback): ShowHintDialog {
            val dialog = ShowHintDialog()
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun onShowHint()
    }
}
