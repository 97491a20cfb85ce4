package com.d.jigsaw.adapters

/**
 * One entry of the start screen; bundleId is the string resource holding the store package id,
 * 0 for the entries that open no other app.
 */
data class AppData(
    val iconResId: Int,
    val titleResId: Int,
    val subtitleResId: Int,
    val action: AppAction,
    val bundleId: Int = 0
)

enum class AppAction { Puzzles, OpenAppInGp, Rate, MoreApps }
