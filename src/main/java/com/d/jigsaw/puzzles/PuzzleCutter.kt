package com.d.jigsaw.puzzles

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import kotlin.math.ceil
import kotlin.math.min
import kotlin.random.Random

/**
 * One piece of the cut picture: its bitmap (the cell, plus room for tabs on every side,
 * transparent outside the outline), its size over one cell's, and its cell on the picture.
 */
class PuzzlePiece(val bmp: Bitmap, val scaleX: Float, val scaleY: Float, val row: Int, val column: Int)

class PuzzleCutter(private val random: Random = Random.Default) {

    /**
     * Every edge between two cells gets a round tab that juts from one of them (chosen at random)
     * into the other, which is cut in by the same circle; edges on the border stay straight.
     */
    fun splitImage(image: Bitmap, rows: Int, columns: Int): List<PuzzlePiece> {
        val cellW = image.width / columns.toFloat()
        val cellH = image.height / rows.toFloat()
        val radius = min(cellW, cellH) * TAB_RADIUS
        val offset = radius * TAB_OFFSET
        val margin = radius + offset
        // true: the tab juts out of the left (upper) cell into the right (lower) one
        val vertical = Array(rows) { BooleanArray(columns - 1) { random.nextBoolean() } }
        val horizontal = Array(rows - 1) { BooleanArray(columns) { random.nextBoolean() } }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val width = ceil(cellW + 2 * margin).toInt()
        val height = ceil(cellH + 2 * margin).toInt()

        val pieces = mutableListOf<PuzzlePiece>()
        for (row in 0 until rows) {
            for (column in 0 until columns) {
                val left = column * cellW
                val top = row * cellH
                val outline = Path().apply { addRect(left, top, left + cellW, top + cellH, Path.Direction.CW) }
                fun tab(x: Float, y: Float, out: Boolean) {
                    val knob = Path().apply { addCircle(x, y, radius, Path.Direction.CW) }
                    outline.op(knob, if (out) Path.Op.UNION else Path.Op.DIFFERENCE)
                }
                if (column > 0) vertical[row][column - 1].let { tab(left + if (it) offset else -offset, top + cellH / 2, !it) }
                if (column < columns - 1) vertical[row][column].let { tab(left + cellW + if (it) offset else -offset, top + cellH / 2, it) }
                if (row > 0) horizontal[row - 1][column].let { tab(left + cellW / 2, top + if (it) offset else -offset, !it) }
                if (row < rows - 1) horizontal[row][column].let { tab(left + cellW / 2, top + cellH + if (it) offset else -offset, it) }

                val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                Canvas(bmp).apply {
                    translate(margin - left, margin - top)
                    drawPath(outline, paint)
                }
                pieces += PuzzlePiece(bmp, width / cellW, height / cellH, row, column)
            }
        }
        return pieces
    }

    companion object {
        private const val TAB_RADIUS = 0.2f
        private const val TAB_OFFSET = 0.5f
    }
}
