package com.d.jigsaw.ads

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp

/**
 * Asks once whether ads may be personalised; the answer, kept in Prefs, sets every request's npa.
 */
class ConsentHelper(private val activity: Activity) {
    fun checkConsent() {
        if (JigsawApp.prefs.adsConsentAsked) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.consent_question)
            .setCancelable(false)
            .setPositiveButton(R.string.consent_yes) { _, _ -> JigsawApp.prefs.adsConsentGiven = true }
            .setNegativeButton(R.string.consent_no) { _, _ -> JigsawApp.prefs.adsConsentGiven = false }
            .show()
    }
}
