package com.d.jigsaw.dialogs

import com.d.jigsaw.R
import com.d.jigsaw.app.COINS_PRICE_FOR_HINT

class ShowHintDialog : PriceDialog(R.layout.dialog_show_hint, R.id.bShowHint, COINS_PRICE_FOR_HINT, "showHintDialog") {

    lateinit var callback: Callback

    override fun onConfirm() = callback.onShowHint()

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
