package com.d.jigsaw.util

import android.media.AudioAttributes
import android.media.SoundPool
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Y_BUTTON_KEY
import com.d.jigsaw.app.Y_EVENT_NAME
import com.yandex.metrica.YandexMetrica

class SoundPoolManager(app: JigsawApp) {
    val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(3)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    private val click = soundPool.load(app, R.raw.click, 1)
    private val correct = soundPool.load(app, R.raw.correct, 1)
    private val win = soundPool.load(app, R.raw.win, 1)

    private fun play(soundId: Int) {
        if (JigsawApp.prefs.areSoundsOn) soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    fun playClick() = play(click)
    fun playCorrect() = play(correct)
    fun playWin() = play(win)
}

/**
 * Every button press plays the click and is reported to analytics under its name.
 */
fun clickSound(name: String) {
    JigsawApp.app.sounds.playClick()
    YandexMetrica.reportEvent(Y_EVENT_NAME, mapOf<String, Any>(Y_BUTTON_KEY to name))
}

fun correctSound() = JigsawApp.app.sounds.playCorrect()

fun winSound() = JigsawApp.app.sounds.playWin()
