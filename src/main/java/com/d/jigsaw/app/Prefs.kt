/*
 * Wraps one private SharedPreferences file as typed properties for settings, the coin balance,
 * per-puzzle lock and solved flags, difficulty, and notification and alarm time. Each getter reads
 * straight from storage with a default, so nothing is cached in the object. Most setters write
 * with commit, which blocks until the data is saved, while removeAlarm batches its removals and
 * saves them with apply. Per-image and per-permission flags use a key built from a prefix plus the
 * index or the permission string.
 */
package com.d.jigsaw.app

import android.content.Context
import android.content.SharedPreferences
import com.d.jigsaw.R
import java.util.Calendar

class Prefs(context: Context) {
    /**
     * Every Prefs built over the same app reads and writes this one file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    var areAdsOff: Boolean
        get() = prefs.getBoolean(Companion.ARE_ADS_OFF, false)
        set(value) {
            prefs.edit().putBoolean(
                Companion.ARE_ADS_OFF,
                value
            ).commit()
        }

    var areInfiniteLives: Boolean
        get() = prefs.getBoolean(
            ARE_INFINITE_LIVES,
            false
        )
        set(value) {
            prefs.edit().putBoolean(
                ARE_INFINITE_LIVES,
                value
            ).commit()
        }

    var areSoundsOn: Boolean
        get() = prefs.getBoolean(KEY_SOUNDS_ON, true)
        set(soundState) { prefs.edit().putBoolean(KEY_SOUNDS_ON, soundState).commit() }

    /**
     * Reads true while unset, so consent counts as given until something stores false.
     */
    var adsConsentGiven: Boolean
        get() = prefs.getBoolean(
            KEY_ADS_CONSENTED,
            true
        )
        set(value) {
            prefs.edit().putBoolean(
                KEY_ADS_CONSENTED,
                value
            ).commit()
        }

    /**
     * Checks whether the key exists rather than its value, so it turns true after the first write
     * of either value.
     */
    val adsConsentAsked: Boolean
        get() = prefs.contains(KEY_ADS_CONSENTED)

    /**
     * The key is the prefix followed by the raw permission string, giving one flag per permission.
     */
    fun setIsPermissionDeniedForever(permission: String, value: Boolean) {
        prefs.edit().putBoolean("$KEY_NEVER_SHOW_AGAIN$permission", value).commit()
    }

    fun isPermissionDeniedForever(permission: String): Boolean {
        return prefs.getBoolean("$KEY_NEVER_SHOW_AGAIN$permission", false)
    }

    /**
     * Index 0 is always unlocked, whatever is stored. Any other index counts as locked until
     * setImageLocked stores false.
     */
    fun isImageLocked(index: Int): Boolean = if (index == 0) false else prefs.getBoolean(getImageLockedKey(index), true)

    fun setImageLocked(index: Int, locked: Boolean) {
        prefs.edit().putBoolean(getImageLockedKey(index), locked).commit()
    }

    private fun getImageLockedKey(index: Int): String = "$KEY_IMAGE_LOCKED$index"

    /**
     * Checks indices 1 to count-1 and skips index 0. A count of 0 or 1 returns true without
     * reading anything.
     */
    fun areAllImagesSolved(count: Int): Boolean {
        for (index in 1 until count) {
            if (!isImageSolved(index)) return false
        }
        return true
    }

    fun isImageSolved(index: Int): Boolean {
        return prefs.getBoolean(getImageSolvedKey(index), false)
    }

    fun setImageSolved(index: Int, solved: Boolean) {
        prefs.edit().putBoolean(getImageSolvedKey(index), solved).commit()
    }

    private fun getImageSolvedKey(index: Int): String = "$KEY_IMAGE_SOLVED$index"

    /**
     * Stored as the enum constant's name. When unset, the default is Auto's name.
     */
    var difficulty: Difficulty
        get() = Difficulty.valueOf(prefs.getString(KEY_DIFFICULTY, Difficulty.Auto.name) ?: "")
        set(value) { prefs.edit().putString(
            KEY_DIFFICULTY, value.name).commit() }

    var solvedCount: Int
        get() = prefs.getInt(KEY_SOLVED_COUNT, 0)
        set(value) { prefs.edit().putInt(
            KEY_SOLVED_COUNT, value).commit() }

    /**
     * With infinite lives on, reads return Int.MAX_VALUE and ignore the stored balance, but the
     * setter still stores whatever value it is given.
     */
    var coins: Int
        get() = if (areInfiniteLives) Int.MAX_VALUE else prefs.getInt(Companion.KEY_COINS, DEFAULT_COINS)
        set(value) { prefs.edit().putInt(
            KEY_COINS, value).commit() }


    /**
     * Shows the infinite-coins string resource instead of the number while infinite lives are on.
     */
    fun getCoinsText(context: Context): String {
        return if (areInfiniteLives) context.getString(R.string.infinite_coins) else coins.toString()
    }

    /**
     * Maps solvedCount in pairs, from 0–1 for Level1 up to 10–11 for Level6. For example, 5 gives
     * Level3, and 12 or more gives Level7; a negative count also reaches else and gives Level7.
     */
    fun getAutoDifficulty(): Difficulty {
        return when (solvedCount) {
            1, 0 -> Difficulty.Level1
            2, 3 -> Difficulty.Level2
            4, 5 -> Difficulty.Level3
            6, 7 -> Difficulty.Level4
            8, 9 -> Difficulty.Level5
            10, 11 -> Difficulty.Level6
            else -> Difficulty.Level7
        }
    }

    var areNotificationsOn: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATIONS_ON, true)
        set(value) {
            prefs.edit().putBoolean(KEY_NOTIFICATIONS_ON, value).commit()
        }

    /**
     * Together with notificationsMinute, this defaults to NOTIFICATIONS_DEFAULT_HOUR:00, which is
     * 10:00.
     */
    var notificationsHour: Int
        get() = prefs.getInt(KEY_NOTIFICATIONS_HOUR, NOTIFICATIONS_DEFAULT_HOUR)
        set(value) {
            prefs.edit().putInt(KEY_NOTIFICATIONS_HOUR, value).commit()
        }

    var notificationsMinute: Int
        get() = prefs.getInt(KEY_NOTIFICATIONS_MINUTE, 0)
        set(value) {
            prefs.edit().putInt(KEY_NOTIFICATIONS_MINUTE, value).commit()
        }

    var clicks: Int
        get() = prefs.getInt(KEY_CLICKS, 0)
        set(value) {
            prefs.edit().putInt(KEY_CLICKS, value).commit()
        }

    //---------------------Alarms------------------------

    fun removeAlarm() {
        // Removes the alarm time, the enabled flag and the seven keys alarm_forDay_0 to
        // alarm_forDay_6 in one edit. Afterwards, alarmTime and isAlarmEnabled fall back to their
        // defaults.
        val editor = prefs.edit()
        editor.remove(ALARM_TIME).remove(ALARM_ENABLED)
        for (i in 0..6) {
            editor.remove("alarm_forDay_$i")
        }
        editor.apply()
    }

    /**
     * The default is today's date at NOTIFICATIONS_DEFAULT_HOUR:00:00.000 local time, recomputed
     * on each read. Without a stored value, the result therefore moves with the current day, and
     * it may already be in the past.
     */
    var alarmTime: Long
        get() {
            val alarmTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, NOTIFICATIONS_DEFAULT_HOUR)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            return getLong(ALARM_TIME, alarmTime)
        }
        set(alarmTime) {
            putLong(ALARM_TIME, alarmTime)
        }

    /**
     * Reads true until a value is stored.
     */
    var isAlarmEnabled: Boolean
        get() = getBoolean(ALARM_ENABLED, true)
        set(enabled) {
            putBoolean(ALARM_ENABLED, enabled)
        }

    companion object {
        private const val PREFS_FILENAME = "shared_prefs"
        private const val ARE_ADS_OFF = "ads_off"
        private const val ARE_INFINITE_LIVES = "ads_infinite_lives"
        private const val KEY_SOUNDS_ON = "sounds_on"
        private const val KEY_ADS_CONSENTED = "ads_consent_given"
        private const val KEY_NEVER_SHOW_AGAIN = "never_show_again_"
        private const val KEY_IMAGE_SOLVED = "image_solved_"
        private const val KEY_IMAGE_LOCKED = "image_locked_"
        private const val KEY_DIFFICULTY = "difficulty"
        private const val KEY_SOLVED_COUNT = "solved_count"
        private const val KEY_COINS = "coins"
        private const val KEY_NOTIFICATIONS_ON = "KEY_NOTIFICATIONS_ON"
        private const val KEY_NOTIFICATIONS_HOUR = "KEY_NOTIFICATIONS_HOUR"
        private const val KEY_NOTIFICATIONS_MINUTE = "KEY_NOTIFICATIONS_MINUTE"
        private const val KEY_CLICKS = "clicks"

        private const val ALARM_TIME = "ALARM_TIME_"
        private const val ALARM_ENABLED = "ALARM_ENABLED_"

        private const val DELIMITER = ", "
        /**
         * This is the balance for a fresh install until coins is first written.
         */
        private const val DEFAULT_COINS = 20
        const val NOTIFICATIONS_DEFAULT_HOUR = 10
        /**
         * These are date-format patterns: "h:mm a" gives 12-hour time with an AM/PM marker, and
         * "kk:mm" gives 24-hour time with hours counted 1 to 24.
         */
        const val M12 = "h:mm a"
        const val M24 = "kk:mm"

        /**
         * These work out to 3,600,000 ms per hour, 60,000 ms per minute and 86,400,000 ms per day.
         */
        const val HOUR_MS = 3_600_000L
        const val MINUTE_MS = HOUR_MS / 60
        const val DAY_MS = 24 * HOUR_MS

    }

    /**
     * Each put helper commits synchronously and returns commit's Boolean result; each get helper
     * falls back to the given default.
     */
    private fun putBoolean(key: String, bool: Boolean) = prefs.edit().putBoolean(key, bool).commit()
    private fun getBoolean(key: String, defValue: Boolean = false) = prefs.getBoolean(key, defValue)

    private fun putLong(key: String, longVal: Long) = prefs.edit().putLong(key, longVal).commit()
    private fun getLong(key: String, defValue: Long = 0) = prefs.getLong(key, defValue)

    private fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).commit()
    private fun getFloat(key: String, defValue: Float = 0F) = prefs.getFloat(key, defValue)

    private fun getInt(key: String, defValue: Int = 0) = prefs.getInt(key, defValue)
    private fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    /**
     * Maps a null from storage to an empty string, so callers never get null.
     */
    private fun getString(key: String, defValue: String = ""): String {
        return prefs.getString(key, defValue) ?: ""
    }
    private fun putString(key: String, value: String) = prefs.edit().putString(key, value).commit()

}
