/*
 * Plays puzzles through real touch events on PuzzleContainer and checks scoring, snapping, hints,
 * difficulty changes and the shapes the cutter makes. drag works out where a piece sits, whether
 * still in the tray or already on the board, then sends a down, a midway move and an up at the
 * middle of the chosen board cell. The cutter test works on pixels alone, with a seeded random so
 * the same tabs come out on every run.
 */
package com.d.jigsaw.puzzles

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.d.jigsaw.R
import com.d.jigsaw.TestApp
import com.d.jigsaw.TestApp.click
import com.d.jigsaw.TestApp.dialog
import com.d.jigsaw.TestApp.isShown
import com.d.jigsaw.TestApp.openPuzzle
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.dialogs.DifficultyDialog
import com.d.jigsaw.dialogs.NotEnoughCoinsDialog
import com.d.jigsaw.dialogs.ShowHintDialog
import com.d.jigsaw.dialogs.WinDialog
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class PuzzleTest {
    /**
     * One pointer event at container coordinates, with down and event times of 0 and no meta
     * state.
     */
    private fun PuzzleContainer.touch(action: Int, x: Float, y: Float) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Drags the piece by its middle to the middle of the board cell (row, column). */
    private fun PuzzleContainer.drag(piece: PuzzleImageView, row: Int, column: Int) {
        // A piece already on the board is a direct child placed by its translation. A piece in the
        // tray is nested, so its rect is mapped into container coordinates.
        val from = Rect(0, 0, piece.width, piece.height)
        if (piece.parent === this) from.offset(piece.translationX.toInt(), piece.translationY.toInt())
        else offsetDescendantRectToMyCoords(piece, from)
        // Middle of the target cell: on a 300 px board of 3 columns, column 1 lands at left + 1.5
        // * 100 = left + 150.
        val toX = ivPuzzle.left + (column + 0.5f) * ivPuzzle.width / columns
        val toY = ivPuzzle.top + (row + 0.5f) * ivPuzzle.height / rows
        touch(MotionEvent.ACTION_DOWN, from.exactCenterX(), from.exactCenterY())
        // A move to the midpoint comes before the drop, so the gesture includes movement rather
        // than a bare down and up.
        touch(MotionEvent.ACTION_MOVE, (from.exactCenterX() + toX) / 2, (from.exactCenterY() + toY) / 2)
        touch(MotionEvent.ACTION_UP, toX, toY)
        // One idle round lets the drop be handled before the next drag reads positions.
        TestApp.idle(1)
    }

    private val PuzzleContainer.trayPieces get() = (0 until llPieces.childCount).map { llPieces.getChildAt(it) as PuzzleImageView }

    @Test
    fun solvingByDraggingEveryPieceWinsCoinsAndX3AddsForty() {
        val main = TestApp.launchMain().get()
        val puzzle = main.openPuzzle(0)
        assertEquals(9, puzzle.llPieces.childCount)
        // Each piece goes to its own row and column. The list is taken before dragging, so pieces
        // leaving the tray do not shift the loop.
        for (piece in puzzle.trayPieces) puzzle.drag(piece, piece.piece.row, piece.piece.column)

        val sounds = shadowOf(TestApp.app.sounds.soundPool)
        assertTrue(sounds.wasResourcePlayed(R.raw.correct) && sounds.wasResourcePlayed(R.raw.win))
        assertTrue(prefs.isImageSolved(0))
        assertEquals(1, prefs.solvedCount)
        // 20 starting coins plus 20 for the win show as 40; x3 then adds 40 more, for 80.
        assertEquals("40", main.findViewById<TextView>(R.id.tvCoins).text)
        assertTrue(main.isShown(R.id.finishToolbar))
        main.dialog<WinDialog>().click(R.id.bGetX3Coins)
        assertEquals(80, prefs.coins)
    }

    @Test
    fun droppedOffItsPlaceAPieceStaysMovableAndOnceSnappedItCannotMove() {
        val puzzle = TestApp.launchMain().get().openPuzzle(0)
        val piece = puzzle.trayPieces.first { it.piece.row == 0 && it.piece.column == 0 }
        // Dropped on the wrong cell, the piece leaves the tray for the board but stays movable. On
        // its own cell it snaps, and a later drag leaves its translation where the snap put it.
        puzzle.drag(piece, 2, 2)
        assertTrue(piece.isMovable())
        assertEquals(puzzle, piece.parent)
        puzzle.drag(piece, 0, 0)
        assertFalse(piece.isMovable())
        val snappedAt = piece.translationX
        puzzle.drag(piece, 1, 1)
        assertEquals(snappedAt, piece.translationX)
    }

    @Test
    fun hintCostsTenCoinsThenTogglesFreeAndWithoutCoinsAsksForMore() {
        val main = TestApp.launchMain().get()
        val puzzle = main.openPuzzle(0)
        main.click(R.id.ibHelp)
        main.dialog<ShowHintDialog>().click(R.id.bShowHint)
        // The first hint costs 10 of the 20 coins and shows the picture; the help button then
        // hides it again without charging.
        assertEquals(10, prefs.coins)
        assertEquals(View.VISIBLE, puzzle.ivPuzzle.visibility)
        main.click(R.id.ibHelp)
        assertEquals(View.INVISIBLE, puzzle.ivPuzzle.visibility)
        assertEquals(10, prefs.coins)

        val again = TestApp.launchMain().get()
        // Coins are set below the 10 a hint costs, so the request opens the shortage dialog and
        // takes nothing.
        prefs.coins = 5
        again.openPuzzle(0)
        again.click(R.id.ibHelp)
        again.dialog<ShowHintDialog>().click(R.id.bShowHint)
        again.dialog<NotEnoughCoinsDialog>()
        assertEquals(5, prefs.coins)
    }

    @Test
    fun choosingADifficultyDuringAPuzzleCutsItAgain() {
        val main = TestApp.launchMain().get()
        val puzzle = main.openPuzzle(0)
        main.click(R.id.tvDifficulty)
        val list = main.dialog<DifficultyDialog>().requireView().findViewById<ListView>(R.id.lvDifficulty)
        // Row 2 of the difficulty list, Level2, cuts 16 pieces instead of 9.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        TestApp.waitFor { puzzle.llPieces.childCount == 16 }
        assertEquals(Difficulty.Level2, prefs.difficulty)
        assertEquals(main.getString(R.string.difficulty_2), main.findViewById<TextView>(R.id.tvDifficulty).text)
    }

    @Test
    fun tabsOfNeighbouringPiecesFit() {
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // A 200 x 100 red picture is split into one row of two 100 x 100 cells; Random(1) fixes
        // the tabs, so the counts are the same on every run.
        val (left, right) = PuzzleCutter(Random(1)).splitImage(image, 1, 2)
        assertEquals(left.bmp.width.toFloat() / 100, left.scaleX)
        // margin of the tabs: 0.2 * 100 * 1.5 = 30 px around each 100 x 100 cell
        var opaqueInBoth = 0
        var opaqueInNeither = 0
        // Scans the strip around the shared edge at x = 100, from 30 px into the left cell to 30
        // px into the right, in board coordinates. A board point maps to x + 30 in the left bitmap
        // and x - 70 in the right: for example, x = 100, y = 50 reads left (130, 80) and right
        // (30, 80).
        for (x in 70..130) for (y in 30..70) {
            val inLeft = x - 0 + 30 < left.bmp.width && Color.alpha(left.bmp.getPixel(x + 30, y + 30)) > 200
            val inRight = x - 100 + 30 >= 0 && Color.alpha(right.bmp.getPixel(x - 100 + 30, y + 30)) > 200
            // Alpha above 200 in both bitmaps means the pieces overlap; below 50 in both means a
            // gap. Edge pixels in between count for neither.
            if (inLeft && inRight) opaqueInBoth++
            if (!inLeft && !inRight && Color.alpha(left.bmp.getPixel(x + 30, y + 30)) < 50 &&
                Color.alpha(right.bmp.getPixel(x - 100 + 30, y + 30)) < 50) opaqueInNeither++
        }
        // The tabs fit when no scanned pixel is covered twice or left bare.
        assertEquals(0, opaqueInBoth)
        assertEquals(0, opaqueInNeither)
    }
}
