/*
 * Lets the user pick a Difficulty from a list shown in a dialog. create supplies the Callback,
 * onViewCreated fills lvDifficulty with a DifficultyAdapter, and a tap reports the chosen value
 * and then closes the dialog.
 */
package com.d.jigsaw.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.adapters.DifficultyAdapter
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.util.clickSound

class DifficultyDialog : DialogFragment() {

    interface Callback {
        fun onDifficultySelected(difficulty: Difficulty)
    }

    companion object {
        fun create(callback: Callback): DifficultyDialog {
            return DifficultyDialog().apply {
                this.callback = callback
            }
        }

        private const val KEY_MSG = "KEY_MSG"
    }

    /**
     * Must be assigned, normally through create, before any list tap, or reading the lateinit
     * throws.
     */
    lateinit var callback: Callback

    private lateinit var difficultyAdapter: DifficultyAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.dialog_difficulty, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached activity, the method returns before setting any adapter or listener,
        // which leaves the list empty and unresponsive.
        val activity = activity ?: return
        difficultyAdapter = DifficultyAdapter(activity)
        view.findViewById<ListView>(R.id.lvDifficulty).adapter = difficultyAdapter

        view.findViewById<ListView>(R.id.lvDifficulty).setOnItemClickListener { _, _, position, _ ->
            val difficulty = difficultyAdapter.getItem(position)
            // The sound tag adds the enum constant's name after the setDifficulty_ prefix, so each
            // difficulty gets its own tag.
            clickSound("setDifficulty_${difficulty.name}")
            // The callback runs before dismiss, so the choice is delivered while the dialog is
            // still showing.
            callback.onDifficultySelected(difficulty)
            difficultyAdapter.notifyDataSetChanged()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
