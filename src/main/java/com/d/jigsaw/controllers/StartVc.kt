/*
 * Drives the start screen of MainActivity. setup attaches an AppsAdapter to the grid, sends each
 * tapped item to a MainActivity action based on its AppAction, and wires the toolbar's remove-ads
 * and rate buttons. show and hide switch the startScreen container, and removeAdsNotionsFromUi
 * drops the remove-ads button once the stored preference says ads are off.
 */
package com.d.jigsaw.controllers

import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.AppAction
import com.d.jigsaw.adapters.AppsAdapter
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Screen
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.openAppInGp
import com.d.jigsaw.util.rate

class StartVc(private val mainActivity: MainActivity) {

    /**
     * The adapter is built on first access, which happens in setup when the grid receives it. The
     * click listener then reads items from this same instance.
     */
    private val appsAdapter by lazy { AppsAdapter(mainActivity) }

    fun setup() {
        mainActivity.findViewById<GridView>(R.id.lvApps).adapter = appsAdapter
        mainActivity.findViewById<GridView>(R.id.lvApps).setOnItemClickListener { _, _, position, _ ->
            val appItem = appsAdapter.getItem(position)
            when (appItem.action) {
                AppAction.Puzzles -> {
                    clickSound("openGallery")
                    mainActivity.show(Screen.Gallery)
                }
                AppAction.OpenAppInGp -> {
                    clickSound("openAppInGp")
                    // bundleId holds a string resource id, so it is resolved to text before being
                    // passed to openAppInGp.
                    val bundleId = mainActivity.getString(appItem.bundleId)
                    mainActivity.openAppInGp(bundleId)
                }
                AppAction.Rate -> {
                    clickSound("openRate")
                    mainActivity.rate()
                }
                AppAction.MoreApps -> {
                    clickSound("openMoreApps")
                    mainActivity.moreApps()
                }
            }
        }

        mainActivity.findViewById<ImageButton>(R.id.ibRemoveAds).setOnClickListener {
            clickSound("toolbarDisableAds")
            mainActivity.buyNoAds()
        }
        mainActivity.findViewById<ImageButton>(R.id.ibRate).setOnClickListener {
            clickSound("toolbarRate")
            mainActivity.rate()
        }
    }

    fun show() {
        mainActivity.findViewById<FrameLayout>(R.id.startScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<FrameLayout>(R.id.startScreen).visibility = View.GONE
    }

    fun removeAdsNotionsFromUi() {
        // if ads are disabled we don't show no ads button
        if(JigsawApp.prefs.areAdsOff) {
            mainActivity.findViewById<ImageButton>(R.id.ibRemoveAds).visibility = View.GONE
        }
    }
}
