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
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE
import com.d.jigsaw.util.clickSound

class UnlockPuzzleDialog : DialogFragment() {

    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_unlock_puzzle, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPrice).text = COINS_PRICE_FOR_UNLOCKING_PUZZLE.toString()
        view.findViewById<ConstraintLayout>(R.id.bUnlock).setOnClickListener {
            clickSound("unlockPuzzleDialogUnlock")
            callback.onUnlockPuzzle()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("unlockPuzzleDialogClose")
            dismiss()
        }
    }

    companion object {
        fun create(callback: Callback): UnlockPuzzleDialog {
            val dialog = UnlockPuzzleDialog()
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun onUnlockPuzzle()
    }
}
