/*
 * Shows every Difficulty value in declaration order as radio rows, reusing row views through a
 * tagged ViewHolder. The row whose position equals the stored difficulty's ordinal gets the "on"
 * radio, and every other row gets "off".
 */
package com.d.jigsaw.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.d.jigsaw.R
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp

class DifficultyAdapter(activity: Activity) : BaseAdapter() {

    /**
     * values() returns enum declaration order, so a row's position equals its Difficulty ordinal.
     */
    private val items: Array<Difficulty> = Difficulty.values()
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_difficulty, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val model = getItem(position)
        // The stored difficulty is read on each bind, so after it changes, notifyDataSetChanged
        // moves the checked radio; both images are set explicitly for recycled rows.
        if (position == JigsawApp.prefs.difficulty.ordinal) {
            holder.ivRadio.setImageResource(R.drawable.radio_on)
        } else {
            holder.ivRadio.setImageResource(R.drawable.radio_off)
        }
        holder.tvName.setText(model.nameResId)
        return view
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Difficulty = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    inner class ViewHolder(v: View) {
        val ivRadio: ImageView = v.findViewById(R.id.ivRadio)
        val tvName: TextView = v.findViewById(R.id.tvRadio)
    }
}
