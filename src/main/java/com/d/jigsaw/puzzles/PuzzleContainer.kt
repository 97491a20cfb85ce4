package com.d.jigsaw.puzzles

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.d.jigsaw.R
import kotlin.math.hypot
import kotlin.math.min

/**
 * The puzzle screen: the board (ivPuzzle, where the whole picture shows only as the hint) and the
 * tray of pieces (llPieces). A piece dragged out of the tray follows the finger over the board;
 * let go near its place, it snaps there and stays.
 */
class PuzzleContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Callback {
        fun onPieceSnapped()
    }

    val ivPuzzle: ImageView by lazy { findViewById(R.id.ivPuzzle) }
    val llPieces: LinearLayout by lazy { findViewById(R.id.llPieces) }
    var rows = 1
    var columns = 1
    var callback: Callback? = null

    private var dragged: PuzzleImageView? = null
    private var touchDx = 0f
    private var touchDy = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) dragged = findPieceAt(ev.x, ev.y)
        return dragged != null
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val piece = dragged ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (piece.parent !== this) moveToBoard(piece)
                piece.bringToFront()
                touchDx = ev.x - piece.translationX
                touchDy = ev.y - piece.translationY
            }
            MotionEvent.ACTION_MOVE -> moveTo(piece, ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(piece, ev)
                dragged = null
                snapIfNear(piece)
            }
        }
        return true
    }

    /**
     * The topmost movable piece under the point, on the board or in the tray.
     */
    private fun findPieceAt(x: Float, y: Float): PuzzleImageView? {
        val board = (childCount - 1 downTo 0).map { getChildAt(it) }
        val tray = (0 until llPieces.childCount).map { llPieces.getChildAt(it) }
        return (board + tray).filterIsInstance<PuzzleImageView>()
            .firstOrNull { it.isMovable() && boundsOf(it).contains(x.toInt(), y.toInt()) }
    }

    private fun boundsOf(piece: PuzzleImageView): Rect {
        if (piece.parent === this) {
            val left = piece.translationX.toInt()
            val top = piece.translationY.toInt()
            return Rect(left, top, left + piece.width, top + piece.height)
        }
        return Rect(0, 0, piece.width, piece.height).also { offsetDescendantRectToMyCoords(piece, it) }
    }

    /**
     * Takes the piece out of the tray onto the board at the same place and size; on the board it
     * is laid out at the top left corner and placed by its translation.
     */
    private fun moveToBoard(piece: PuzzleImageView) {
        val bounds = boundsOf(piece)
        llPieces.removeView(piece)
        addView(piece, LayoutParams(bounds.width(), bounds.height()))
        piece.translationX = bounds.left.toFloat()
        piece.translationY = bounds.top.toFloat()
    }

    private fun moveTo(piece: PuzzleImageView, ev: MotionEvent) {
        piece.translationX = ev.x - touchDx
        piece.translationY = ev.y - touchDy
    }

    private fun snapIfNear(piece: PuzzleImageView) {
        val cellW = ivPuzzle.width / columns.toFloat()
        val cellH = ivPuzzle.height / rows.toFloat()
        val pieceW = piece.layoutParams.width
        val pieceH = piece.layoutParams.height
        val targetX = ivPuzzle.left + piece.piece.column * cellW - (pieceW - cellW) / 2
        val targetY = ivPuzzle.top + piece.piece.row * cellH - (pieceH - cellH) / 2
        if (hypot(piece.translationX - targetX, piece.translationY - targetY) <= min(cellW, cellH) * SNAP_DISTANCE) {
            piece.translationX = targetX
            piece.translationY = targetY
            piece.lockInPlace()
            callback?.onPieceSnapped()
        }
    }

    fun removePuzzlePieces(pieces: List<PuzzleImageView>) {
        pieces.filter { it.parent === this }.forEach { removeView(it) }
    }

    companion object {
        /** How near its place, in cells, a piece must be let go to snap. */
        private const val SNAP_DISTANCE = 0.25f
    }
}
