/*
 * Application subclass that builds the app-wide objects when the process starts. The companion
 * exposes app, prefs and the notification alarm manager, while sounds and the app-open ad manager
 * are instance fields. onCreate must run before any of these lateinit fields is read, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package com.d.jigsaw.app

import androidx.multidex.MultiDexApplication
import com.d.jigsaw.R
import com.d.jigsaw.ads.AppOpenManager
import com.d.jigsaw.notifications.NotifAlarmManger
import com.d.jigsaw.util.SoundPoolManager
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class JigsawApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion reference is set before the other objects are built.
        app = this
        prefs = Prefs(this)
        sounds = SoundPoolManager(this)
        notifAlarmManger = NotifAlarmManger()
        appOpenManager = AppOpenManager(this)
        // On every launch, difficulty is reset to Auto whatever was stored, and the alarm manager
        // is given the default hour with minute 0.
        prefs.difficulty = Difficulty.Auto
        notifAlarmManger.setAlarmTime(Prefs.NOTIFICATIONS_DEFAULT_HOUR, 0)
        notifAlarmManger.setAlarm()
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrika_api_key)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    companion object {
        lateinit var app: JigsawApp
        lateinit var prefs: Prefs
        lateinit var notifAlarmManger: NotifAlarmManger
    }

    lateinit var appOpenManager: AppOpenManager
    lateinit var sounds: SoundPoolManager
}
