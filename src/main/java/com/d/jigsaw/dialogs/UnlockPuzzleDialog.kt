package com.d.jigsaw.dialogs

import com.d.jigsaw.R
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE

class UnlockPuzzleDialog : PriceDialog(R.layout.dialog_unlock_puzzle, R.id.bUnlock, COINS_PRICE_FOR_UNLOCKING_PUZZLE, "unlockPuzzleDialog") {

    lateinit var callback: Callback

    override fun onConfirm() = callback.onUnlockPuzzle()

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
