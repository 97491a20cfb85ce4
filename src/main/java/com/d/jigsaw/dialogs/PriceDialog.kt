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
import com.d.jigsaw.util.clickSound

/**
 * A dialog that offers one thing for its price in coins: confirming calls onConfirm, then closes.
 */
abstract class PriceDialog(
    private val layoutId: Int,
    private val confirmId: Int,
    private val price: Int,
    private val soundName: String
) : DialogFragment() {

    abstract fun onConfirm()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(layoutId, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPrice).text = price.toString()
        view.findViewById<ConstraintLayout>(confirmId).setOnClickListener {
            clickSound("${soundName}Confirm")
            onConfirm()
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            clickSound("${soundName}Close")
            dismiss()
        }
    }
}
