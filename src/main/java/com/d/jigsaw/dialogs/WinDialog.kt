/*
 * Shows a message with the reward for solving a puzzle, plus three buttons. create only assigns
 * the callback. onCreateView inflates dialog_earned_coins on a transparent window, and
 * onViewCreated fills in the message and wires the buttons. Only the triple-coins button calls the
 * Callback, after its click sound and before dismissing. Receiving and closing both just play a
 * sound and dismiss.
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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.app.COINS_REWARD_FOR_SOLVING_PUZZLE
import com.d.jigsaw.util.clickSound

class WinDialog : DialogFragment() {

    /**
     * Read only by the triple-coins handler, so it must be set before that button is tapped.
     */
    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_earned_coins, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reward for solving fills the placeholder of dialog_earned_coins_msg, so the format
        // string needs exactly one matching argument.
        view.findViewById<TextView>(R.id.tvMsg).text = getString(R.string.dialog_earned_coins_msg, COINS_REWARD_FOR_SOLVING_PUZZLE)
        // Accepting the plain reward notifies no one; it differs from close only in the tag passed
        // to clickSound.
        view.findViewById<ConstraintLayout>(R.id.bReceiveCoins).setOnClickListener {
            clickSound("winDialogOk")
            dismiss()
        }
        view.findViewById<ConstraintLayout>(R.id.bGetX3Coins).setOnClickListener {
            clickSound("winDialogGetX3")
            callback.onGetX3Coins()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("winDialogClose")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        fun create(callback: Callback): WinDialog {
            val dialog = WinDialog()
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun onGetX3Coins()
    }
}
