package com.d.jigsaw.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.d.jigsaw.R

/**
 * Opens a store page in the store app, or in the browser where no store app is installed.
 */
private fun Activity.openStore(query: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$query")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$query")))
    }
}

fun Activity.openAppInGp(bundleId: String) = openStore("details?id=$bundleId")

// Function-typed values, so that both rate(activity) and activity.rate() call them.
val rate: Activity.() -> Unit = { openAppInGp(packageName) }

val moreApps: Activity.() -> Unit = { openStore("developer?id=" + getString(R.string.developer_id)) }
