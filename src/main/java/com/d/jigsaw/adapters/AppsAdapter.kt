/*
 * Fills a list with fourteen fixed entries: the app's own puzzles first, then twelve app entries
 * that each carry a bundle string resource, then a last "more apps" entry. getView reuses row
 * views through a ViewHolder stored in the view's tag. It binds only the icon, the title and,
 * chosen by the entry's action, the visibility of the ad label. Subtitle and bundle travel with
 * the AppData returned by getItem.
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

class AppsAdapter(activity: Activity) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * The list order is the display order, and a row's position is also its index here and its
     * item id. Only the twelve OpenAppInGp entries pass a bundle resource; the Puzzles and
     * MoreApps entries do not.
     */
    private val apps: List<AppData> = listOf(
        AppData(R.drawable.cover, R.string.app_name, R.string.view_puzzles, AppAction.Puzzles),
        AppData(R.drawable.app_01_icon, R.string.app_01_title, R.string.app_01_subtitle, AppAction.OpenAppInGp,
            R.string.app_01_bundle
        ),
        AppData(R.drawable.app_02_icon, R.string.app_02_title, R.string.app_02_subtitle, AppAction.OpenAppInGp,
            R.string.app_02_bundle
        ),
        AppData(R.drawable.app_03_icon, R.string.app_03_title, R.string.app_03_subtitle, AppAction.OpenAppInGp,
            R.string.app_03_bundle
        ),
        AppData(R.drawable.app_04_icon, R.string.app_04_title, R.string.app_04_subtitle, AppAction.OpenAppInGp,
            R.string.app_04_bundle
        ),
        AppData(R.drawable.app_05_icon, R.string.app_05_title, R.string.app_05_subtitle, AppAction.OpenAppInGp,
            R.string.app_05_bundle
        ),
        AppData(R.drawable.app_06_icon, R.string.app_06_title, R.string.app_06_subtitle, AppAction.OpenAppInGp,
            R.string.app_06_bundle
        ),
        AppData(R.drawable.app_07_icon, R.string.app_07_title, R.string.app_07_subtitle, AppAction.OpenAppInGp,
            R.string.app_07_bundle
        ),
        AppData(R.drawable.app_08_icon, R.string.app_08_title, R.string.app_08_subtitle, AppAction.OpenAppInGp,
            R.string.app_08_bundle
        ),
        AppData(R.drawable.app_09_icon, R.string.app_09_title, R.string.app_09_subtitle, AppAction.OpenAppInGp,
            R.string.app_09_bundle
        ),
        AppData(R.drawable.app_10_icon, R.string.app_10_title, R.string.app_10_subtitle, AppAction.OpenAppInGp,
            R.string.app_10_bundle
        ),
        AppData(R.drawable.app_11_icon, R.string.app_11_title, R.string.app_11_subtitle, AppAction.OpenAppInGp,
            R.string.app_11_bundle
        ),
        AppData(R.drawable.app_12_icon, R.string.app_12_title, R.string.app_12_subtitle, AppAction.OpenAppInGp,
            R.string.app_12_bundle
        ),
        AppData(R.drawable.more_pic, R.string.more_apps_title, R.string.more_apps_subtitle, AppAction.MoreApps)
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated against the parent for layout params but not attached, because the
        // list view attaches rows itself.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_app, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A recycled row always came from this method, so its tag is the ViewHolder set above.
            holder = view.tag as ViewHolder
        }
        val app = getItem(position)
        holder.ivIcon.setImageResource(app.iconResId)
        holder.tvTitle.setText(app.titleResId)
        // Both branches set visibility because a recycled row may still hold the other state; only
        // the Puzzles entry hides the ad label.
        when (app.action) {
            AppAction.Puzzles ->
                holder.tvAd.visibility = View.GONE
            else ->
                holder.tvAd.visibility = View.VISIBLE
        }
        return view
    }

    /**
     * Always 14, the fixed size of apps.
     */
    override fun getCount(): Int = apps.size

    override fun getItem(position: Int): AppData = apps[position]

    /**
     * Ids stay stable because the list never changes after construction.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Looks each child view up once per inflated row so rebinding skips findViewById.
     */
    inner class ViewHolder(v: View) {
        val ivIcon: ImageView = v.findViewById(R.id.ivIcon)
        val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvAd: TextView = v.findViewById(R.id.tvAd)
    }
}
