/*
 * Runs the splash screen that either goes straight on to MainActivity or first shows an app-open
 * ad. It registers itself as the ad manager's callback in onCreate. Each onResume either starts
 * MainActivity at once when ads are off, or asks the manager to show an ad. If no ad is ready, a
 * fallback timer of SPLASH_MAX_DELAY is started; a late load cancels it and shows the ad. Closing
 * the ad or the timer firing ends in startMain, and onPause cancels the timer while the screen is
 * hidden.
 */
package com.d.jigsaw.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.d.jigsaw.R
import com.d.jigsaw.ads.AppOpenManager
import com.d.jigsaw.app.JigsawApp

class SplashActivity : AppCompatActivity(), AppOpenManager.Callback {

    private val startMainRunnable = Runnable { startMain() }
    private val appOpenManager: AppOpenManager = JigsawApp.app.appOpenManager
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        appOpenManager.callback = this
    }

    override fun onResume() {
        super.onResume()
        if (JigsawApp.prefs.areAdsOff) {
            startMain()
        } else if (!appOpenManager.isShowingAd) {
            if (!appOpenManager.isAdAvailable()) {
                // The fallback timer is posted only when no ad is ready, so a ready ad is never
                // cut short by it.
                handler.postDelayed(startMainRunnable, SPLASH_MAX_DELAY)
            }
            appOpenManager.forceShowIfAvailable()
        }
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(startMainRunnable)
    }

    override fun onOpenAdLoaded() {
        // Ads that finish loading while the splash is stopped are not shown behind other screens.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            handler.removeCallbacks(startMainRunnable)
            appOpenManager.forceShowIfAvailable()
        }
    }

    override fun onOpenAdClosed() {
        startMain()
    }

    private fun startMain() {
        // Detached first so ad events arriving after finish() don't start MainActivity a second
        // time.
        appOpenManager.callback = null
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        const val ANIMATION_DURATION = 1500L
        /**
         * 1500 + 2000 = 3500 ms of waiting for an ad before moving on.
         */
        const val SPLASH_MAX_DELAY = ANIMATION_DURATION + 2000L
    }
}
