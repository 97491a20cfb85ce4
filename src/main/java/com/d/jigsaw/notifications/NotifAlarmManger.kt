package com.d.jigsaw.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Prefs
import java.util.Calendar

/**
 * Schedules the daily reminder at the time of day kept in Prefs.alarmTime.
 */
class NotifAlarmManger {

    fun setAlarmTime(hour: Int, minute: Int) {
        JigsawApp.prefs.alarmTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * The first alarm fires at the stored time's next occurrence from now, then every day.
     */
    fun nextAlarmTime(now: Long = System.currentTimeMillis()): Long {
        var time = JigsawApp.prefs.alarmTime
        if (time <= now) time += ((now - time) / Prefs.DAY_MS + 1) * Prefs.DAY_MS
        return time
    }

    fun setAlarm() {
        val prefs = JigsawApp.prefs
        if (!prefs.areNotificationsOn || !prefs.isAlarmEnabled) return
        val app = JigsawApp.app
        // Created before the first reminder, so that Android 13 and later ask for the permission
        // to notify when the app next shows a screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                NotifReceiver.CHANNEL_ID, app.getString(R.string.notif_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = PendingIntent.getBroadcast(app, 0, Intent(app, NotifReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(), Prefs.DAY_MS, intent)
    }
}
