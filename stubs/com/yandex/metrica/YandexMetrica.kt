// Stand-in for Yandex Metrica (com.yandex.android:mobmetricalib), which no registry here serves.
// It sends nothing: reported events are logged and kept in `events`.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    var config: YandexMetricaConfig? = null
        private set
    val events = mutableListOf<Pair<String, Map<String, Any>>>()

    @JvmStatic fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
    }

    /**
     * This does nothing here; the real call tracks the app's activities.
     */
    @JvmStatic fun enableActivityAutoTracking(application: Application) {}

    @JvmStatic fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        checkNotNull(config) { "YandexMetrica.activate was not called" }
        Log.i("YandexMetrica", "$eventName $attributes")
        events += eventName to attributes
    }
}
