/*
 * Serves as the shared base for gallery adapters that show puzzle previews in a grid. Subclasses
 * map adapter positions onto preview indices through getItemPosition, so rows of other kinds can
 * sit between previews. getItemView binds one preview row and sets its lock or solved badge from
 * prefs. setPreviews replaces the whole list and refreshes the view.
 */
package com.d.jigsaw.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.util.AssetPreview

abstract class BaseGalleryAdapter(protected val mainActivity: MainActivity) : BaseAdapter() {

    protected val inflater: LayoutInflater = LayoutInflater.from(mainActivity)
    protected val previews: MutableList<AssetPreview> = mutableListOf()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getItemView(position, convertView, parent)

    protected fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gallery, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val preview = getItem(position)
        // Cleared first, so a recycled row doesn't show its previous preview if the model does not
        // set the new bitmap at once.
        holder.ivPreview.setImageBitmap(null)
        mainActivity.model.setPreviewBitmapTo(preview, holder.ivPreview)
        // Prefs are keyed by preview index, not adapter position. A locked image shows the lock
        // and unlock price and is never checked for solved; every branch sets all badges, because
        // views are recycled.
        if (JigsawApp.prefs.isImageLocked(getItemPosition(position))) {
            holder.bLock.setVisibility(View.VISIBLE)
            holder.tvUnlockPrice.setText(COINS_PRICE_FOR_UNLOCKING_PUZZLE.toString())
            holder.ivSolved.setVisibility(View.GONE)
        } else {
            if (JigsawApp.prefs.isImageSolved(getItemPosition(position))) {
                holder.bLock.setVisibility(View.GONE)
                holder.ivSolved.setVisibility(View.VISIBLE)
            } else {
                holder.bLock.setVisibility(View.GONE)
                holder.ivSolved.setVisibility(View.GONE)
            }
        }
        return view
    }

    override fun getCount(): Int = previews.size

    /**
     * Takes an adapter position and converts it; getItemWithIndex takes a preview index directly.
     */
    override fun getItem(adapterPosition: Int): AssetPreview =
        previews[getItemPosition(adapterPosition)]

    fun getItemWithIndex(index: Int): AssetPreview = previews[index]

    /**
     * Must return a valid index into previews for every position that gets an image row.
     */
    protected abstract fun getItemPosition(position: Int): Int

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Two view types, VT_IMG (0) and VT_AD (1), so rows of each kind are recycled separately.
     */
    override fun getViewTypeCount(): Int = VT_COUNT

    /**
     * Replaces the contents rather than appending. notifyDataSetChanged runs even for an empty
     * list, so the grid also clears.
     */
    open fun setPreviews(images: List<AssetPreview>) {
        previews.clear()
        if (!images.isEmpty()) {
            previews.addAll(images)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) {
        val ivPreview: ImageView = v.findViewById(R.id.ivPreview)
        val bLock: FrameLayout = v.findViewById(R.id.bLock)
        val ivSolved: ImageView = v.findViewById(R.id.ivSolved)
        val tvUnlockPrice: TextView = v.findViewById(R.id.tvUnlockPrice)
    }

    companion object {
        internal val VT_IMG = 0
        const val VT_AD = 1
        const val VT_COUNT = VT_AD + 1
    }
}
