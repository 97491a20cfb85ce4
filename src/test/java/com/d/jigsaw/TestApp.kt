package com.d.jigsaw

import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.d.jigsaw.app.Screen
import com.d.jigsaw.puzzles.PuzzleContainer
import java.time.Duration
import com.android.billingclient.api.BillingClient
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.activities.SplashActivity
import com.d.jigsaw.app.JigsawApp
import com.google.android.gms.ads.MobileAds
import com.yandex.metrica.YandexMetrica
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as the launcher does: JigsawApp (created by Robolectric), then the launcher
 * activity from the manifest, whose splash hands on to MainActivity.
 */
object TestApp {
    val app: JigsawApp get() = RuntimeEnvironment.getApplication() as JigsawApp

    /** Runs the main looper, giving background work (decoding, IO) time to post back. */
    fun idle(rounds: Int = 10) = repeat(rounds) {
        // The sleep gives background threads time to finish and post before the next round.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }

    fun waitFor(condition: () -> Boolean) {
        // Up to 400 rounds of at least 5 ms each, so at least two seconds pass before it fails.
        repeat(400) { if (condition()) return; idle(1) }
        throw AssertionError("condition not met")
    }

    fun launchSplash(noFill: Boolean = false): ActivityController<SplashActivity> {
        // These test switches live on library classes and outlive a single test, so each launch
        // resets them.
        BillingClient.ownedForTest.clear()
        MobileAds.noFill = noFill
        YandexMetrica.events.clear()
        // the factory keeps the first Application it was given, and each test has a new one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The manifest's launcher intent, so the activity built is the one the launcher would
        // start.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
    }

    /** The app from the launcher to MainActivity; consent null leaves the question unanswered. */
    fun launchMain(consent: Boolean? = true, noFill: Boolean = false): ActivityController<MainActivity> {
        // Set before the splash so the consent question is already answered; null leaves prefs as
        // they are.
        if (consent != null) JigsawApp.prefs.adsConsentGiven = consent
        val splash = launchSplash(noFill)
        idle()
        // Advances the clock past the longest splash wait, so the splash hands on even without an
        // ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MAX_DELAY))
        // Robolectric does not start the next activity, so the intent the splash started is used
        // to build MainActivity.
        val next = shadowOf(splash.get()).nextStartedActivity!!
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { idle() }
    }

    fun MainActivity.view(id: Int): View = findViewById(id)

    fun MainActivity.click(id: Int) {
        view(id).performClick()
        idle()
    }

    fun AdapterView<*>.clickItem(position: Int) {
        // The view passed is freshly built from the adapter, and the position doubles as the id.
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
        idle()
    }

    inline fun <reified T : DialogFragment> MainActivity.dialog(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().last()

    fun DialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** From the start screen to the puzzle of picture `index`, cut into its pieces. */
    fun MainActivity.openPuzzle(index: Int = 0): PuzzleContainer {
        show(Screen.Gallery, false)
        findViewById<GridView>(R.id.gvGallery).clickItem(index)
        idle()
        // A screen change waits up to a second for an interstitial, so the clock is moved one
        // second on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val puzzle = findViewById<PuzzleContainer>(R.id.puzzleScreen)
        // Cutting runs in the background.
        waitFor { puzzle.llPieces.childCount > 0 }
        return puzzle
    }

    fun MainActivity.isShown(id: Int) = view(id).visibility == View.VISIBLE
}
