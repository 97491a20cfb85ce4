/*
 * Offers two actions, buying infinite coins or earning coins, and reports the choice through a
 * Callback that the host supplies. create only assigns the callback and passes no arguments.
 * onCreateView inflates the layout on a transparent window, and onViewCreated fills in the reward
 * amount and wires the buttons. Each action button plays a click sound, calls its Callback method
 * and then dismisses. Close only plays a sound and dismisses.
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
import com.d.jigsaw.app.COINS_REWARD_FOR_REWARDED_VIDEO
import com.d.jigsaw.util.clickSound

class NotEnoughCoinsDialog : DialogFragment() {

    /**
     * Must be assigned before either action button is tapped, which create does; the close handler
     * never reads it.
     */
    lateinit var callback: Callback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_not_enough_coins, container, false)
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reward text is the amount the host grants for a rewarded ad, not read from
        // arguments.
        view.findViewById<TextView>(R.id.tvCoinsReward).text = COINS_REWARD_FOR_REWARDED_VIDEO.toString()
        view.findViewById<ConstraintLayout>(R.id.bBuyInfiniteCoins).setOnClickListener {
            clickSound("notEnoughCoinsDialogBuyInfiniteCoins")
            callback.onBuyInfiniteCoins()
            dismiss()
        }
        view.findViewById<ConstraintLayout>(R.id.bEarnCoins).setOnClickListener {
            clickSound("notEnoughCoinsDialogEarnCoins")
            callback.onEarnCoins()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("notEnoughCoinsDialogClose")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        fun create(callback: Callback): NotEnoughCoinsDialog {
            val dialog = NotEnoughCoinsDialog()
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun onBuyInfiniteCoins()
        fun onEarnCoins()
    }
}
