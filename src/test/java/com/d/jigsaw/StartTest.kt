/*
 * Checks the start screen's store links, the click sound, the button events, and the daily
 * reminder that the app schedules when it starts. The reminder tests read the alarm and
 * notification managers through their shadows and work in milliseconds from Prefs, where DAY_MS
 * spaces the repeats and HOUR_MS offsets the checks around the set time.
 */
package com.d.jigsaw

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.d.jigsaw.TestApp.click
import com.d.jigsaw.TestApp.clickItem
import com.d.jigsaw.activities.SplashActivity
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.app.Prefs
import com.d.jigsaw.app.Y_BUTTON_KEY
import com.d.jigsaw.app.Y_EVENT_NAME
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startEntriesOpenTheirStorePages() {
        val main = TestApp.launchMain().get()
        val apps = main.findViewById<GridView>(R.id.lvApps)
        // Entry 0 carries no ad label and entry 1 does; each getView call builds a fresh row.
        assertEquals(View.GONE, apps.adapter.getView(0, null, apps).findViewById<TextView>(R.id.tvAd).visibility)
        assertEquals(View.VISIBLE, apps.adapter.getView(1, null, apps).findViewById<TextView>(R.id.tvAd).visibility)
        // The shadow hands out started intents one at a time in order, so each read below sees the
        // intent from the click just before it.
        val started = shadowOf(main)
        apps.clickItem(1)
        assertEquals("market://details?id=" + main.getString(R.string.app_01_bundle), started.nextStartedActivity.dataString)
        // Entry 13, the last of the 14, leads to the developer page instead of a single app.
        apps.clickItem(13)
        assertEquals("market://developer?id=" + main.getString(R.string.developer_id), started.nextStartedActivity.dataString)
        main.click(R.id.ibRate)
        assertEquals("market://details?id=com.d.jigsaw", started.nextStartedActivity.dataString)
    }

    @Test
    fun aButtonPlaysTheClickWhileSoundsAreOnAndReportsItsName() {
        val main = TestApp.launchMain().get()
        val sounds = shadowOf(TestApp.app.sounds.soundPool)
        main.click(R.id.ibShop)
        assertTrue(sounds.wasResourcePlayed(R.raw.click))
        // Each click logs one event whose map names the button, here the toolbar's shop button.
        assertEquals(Y_EVENT_NAME to mapOf(Y_BUTTON_KEY to "toolbarShop"), YandexMetrica.events.last())

        // Clearing the played list lets the next check see only the next click. With sounds off
        // nothing plays, but the event is still logged.
        sounds.clearPlayed()
        prefs.areSoundsOn = false
        main.click(R.id.ibMenu)
        assertFalse(sounds.wasResourcePlayed(R.raw.click))
        assertEquals(Y_EVENT_NAME to mapOf(Y_BUTTON_KEY to "toolbarMenu"), YandexMetrica.events.last())
    }

    @Test
    fun theStartSchedulesTheDailyReminderWhoseNotificationOpensTheApp() {
        val app = TestApp.app
        // single() fails unless the launch scheduled exactly one alarm.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        // The alarm must fire at the default hour sharp, at most one day ahead, and repeat every
        // DAY_MS.
        assertEquals(Prefs.NOTIFICATIONS_DEFAULT_HOUR to 0, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 0..Prefs.DAY_MS)
        assertEquals(Prefs.DAY_MS, alarm.interval)

        // Firing the alarm's intent by hand and idling lets the receiver post its notification,
        // which must open SplashActivity.
        alarm.operation!!.send()
        TestApp.idle()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun theNextReminderIsTomorrowOnceTodaysTimeHasPassed() {
        JigsawApp.notifAlarmManger.setAlarmTime(10, 0)
        // With T as the stored time, a check one hour before gives T and a check one hour after
        // gives T + DAY_MS, so a time that has passed moves to the next day.
        val todayAtTen = prefs.alarmTime
        assertEquals(todayAtTen, JigsawApp.notifAlarmManger.nextAlarmTime(todayAtTen - Prefs.HOUR_MS))
        assertEquals(todayAtTen + Prefs.DAY_MS, JigsawApp.notifAlarmManger.nextAlarmTime(todayAtTen + Prefs.HOUR_MS))
    }
}
