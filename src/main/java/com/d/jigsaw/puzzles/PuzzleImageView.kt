package com.d.jigsaw.puzzles

import android.content.Context
import android.widget.ImageView

/**
 * Shows one piece; it can be dragged until it has been snapped into its place.
 */
class PuzzleImageView(context: Context) : ImageView(context) {
    lateinit var piece: PuzzlePiece
        private set
    private var movable = true

    fun setPuzzlePiece(piece: PuzzlePiece) {
        this.piece = piece
    }

    fun isMovable() = movable

    fun lockInPlace() {
        movable = false
    }
}
