package com.d.jigsaw.app

import com.d.jigsaw.R

/**
 * Auto has no grid of its own: PuzzleVc resolves it through Prefs.getAutoDifficulty().
 */
enum class Difficulty(val nameResId: Int, val rows: Int, val columns: Int) {
    Auto(R.string.difficulty_auto, 0, 0),
    Level1(R.string.difficulty_1, 3, 3),
    Level2(R.string.difficulty_2, 4, 4),
    Level3(R.string.difficulty_3, 5, 5),
    Level4(R.string.difficulty_4, 6, 6),
    Level5(R.string.difficulty_5, 7, 7),
    Level6(R.string.difficulty_6, 8, 8),
    Level7(R.string.difficulty_7, 9, 9)
}
