/*
 * Shared constants for the game: coin rewards and prices, how often native ads appear, a switch to
 * turn off each ad format, analytics event and key names, a log tag and an external folder name.
 */
package com.d.jigsaw.app

const val SHOW_NATIVE_AD_EVERY = 7
const val COINS_REWARD_FOR_SOLVING_PUZZLE = 20
const val COINS_PRICE_FOR_UNLOCKING_PUZZLE = 20
const val COINS_PRICE_FOR_HINT = 10
const val COINS_REWARD_FOR_REWARDED_VIDEO = 20

const val Y_EVENT_NAME = "buttonPress"
const val Y_BUTTON_KEY = "button"

const val TAGG = "BlaBla"

const val APP_OPEN_OFF = false
const val BANNER_OFF = false
const val INTERSTITIAL_OFF = false
const val NATIVE_OFF = false
const val REWARDED_OFF = false

const val EXTERNAL_FOLDER_NAME = "Puzzles"
