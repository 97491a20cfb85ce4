/*
 * Runs the jigsaw puzzle screen: it wires the toolbar buttons, cuts the current image into
 * shuffled pieces, detects when every piece is placed, and handles the paid hint and the win
 * dialogs. setup() must run before show(), because it assigns the lateinit container that every
 * other method reads. A level is built in posted steps: setLevel clears the old pieces and sets
 * the grid size, then cutToPieces loads a bitmap sized to the puzzle view's width, splits it and
 * fills the piece tray. PuzzleContainer reports each snap through onPieceSnapped, which pays coins
 * and records the solve once no piece is still movable.
 */
package com.d.jigsaw.controllers

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_PRICE_FOR_HINT
import com.d.jigsaw.app.COINS_REWARD_FOR_SOLVING_PUZZLE
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.dialogs.CongratsDialog
import com.d.jigsaw.dialogs.ShowHintDialog
import com.d.jigsaw.dialogs.WinDialog
import com.d.jigsaw.puzzles.PuzzleContainer
import com.d.jigsaw.puzzles.PuzzleCutter
import com.d.jigsaw.puzzles.PuzzleImageView
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.correctSound
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.rate
import com.d.jigsaw.util.winSound
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class PuzzleVc(private val mainActivity: MainActivity): PuzzleContainer.Callback, WinDialog.Callback, ShowHintDialog.Callback,
    CongratsDialog.Callback {

    private lateinit var puzzleContainer: PuzzleContainer

    /**
     * Resolved on every read, so Auto is mapped through prefs.getAutoDifficulty() at that moment
     * and never cached; changeLevel relies on this to compare the effective level before and after
     * the pref changes.
     */
    private val difficulty: Difficulty
        get() {
            var newDif = prefs.difficulty
            if (newDif == Difficulty.Auto) newDif = prefs.getAutoDifficulty()
            return newDif
        }

    lateinit var curAsset: AssetPreview
        private set

    /**
     * Passed to prefs.setImageSolved on a win; stays -1 until show() runs.
     */
    private var imageIndex = -1
    /**
     * Cleared by show(), so each new image must be paid for again before its preview can be
     * toggled.
     */
    private var isHintUnlocked = false

    private val cutter = PuzzleCutter()
    private val puzzleImageViews = mutableListOf<PuzzleImageView>()

    fun setup() {
        puzzleContainer = mainActivity.findViewById(R.id.puzzleScreen)
        puzzleContainer.callback = this

        // The first press opens the purchase dialog; after a purchase, presses only toggle the
        // full image without charging.
        mainActivity.findViewById<ImageButton>(R.id.ibHelp).setOnClickListener {
            clickSound("toolbarHelp")
            if (isHintUnlocked) {
                toggleHint()
            }
            else {
                ShowHintDialog.create(this).show(mainActivity.supportFragmentManager, "ShowHintDialog")
            }
        }
        mainActivity.findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            clickSound("winToolbarBack")
            mainActivity.onBackPressed()
        }
        mainActivity.findViewById<ImageButton>(R.id.ibSaveToGallery).setOnClickListener {
            clickSound("winToolbarSaveToGallery")
            mainActivity.onMenuSaveToGallery()
        }
        mainActivity.findViewById<ImageButton>(R.id.ibSetAsWallpaper).setOnClickListener {
            clickSound("winToolbarSetAsWallpaper")
            mainActivity.onMenuSetAsWallpaper()
        }
    }

    fun show(index: Int, asset: AssetPreview) {
        curAsset = asset
        imageIndex = index
        isHintUnlocked = false
        // The full image is hidden before the pieces are built, so the preview is only seen after
        // paying for the hint.
        puzzleContainer.ivPuzzle.visibility = View.INVISIBLE
        puzzleContainer.visibility = View.VISIBLE
        setLevel(difficulty)
    }

    fun hide() {
        puzzleContainer.visibility = View.GONE
    }

    /**
     * A piece that can no longer move counts as placed; an empty piece list also counts as
     * finished.
     */
    private fun isPuzzleFinished(): Boolean {
        for (piece in puzzleImageViews) {
            if (piece.isMovable()) return false
        }
        return true
    }

    /**
     * Called by PuzzleContainer after each piece snaps into place.
     */
    override fun onPieceSnapped() {
        if (isPuzzleFinished()) {
            winSound()
            prefs.setImageSolved(imageIndex, true)
            prefs.coins += COINS_REWARD_FOR_SOLVING_PUZZLE
            mainActivity.updateCoinsText()
            mainActivity.onPuzzleSolved()
            showFinishToolbar()
            // Solves are only counted while the stored setting is Auto, not when a fixed level is
            // chosen.
            if (prefs.difficulty == Difficulty.Auto) prefs.solvedCount += 1
            showWinDialog()
        }
        else {
            correctSound()
        }
    }

    private fun showFinishToolbar() {
        mainActivity.findViewById<LinearLayout>(R.id.finishToolbar).visibility = View.VISIBLE
    }

    private fun hideFinishToolbar() {
        mainActivity.findViewById<LinearLayout>(R.id.finishToolbar).visibility = View.GONE
    }

    private fun showWinDialog() {
        // A null or empty image list gives 0, so the plain WinDialog is shown instead of
        // CongratsDialog.
        val imagesCount = mainActivity.model.images.value?.size ?: 0
        if (imagesCount > 0 && prefs.areAllImagesSolved(imagesCount)) {
            CongratsDialog.create(this).show(mainActivity.supportFragmentManager, "CongratsDialog")
        }
        else {
            WinDialog.create(this).show(mainActivity.supportFragmentManager, "winDialog")
        }
    }

    /**
     * The board is rebuilt only if the effective level changes; for example, switching from Auto
     * to the level that Auto currently resolves to keeps the pieces in play.
     */
    fun changeLevel(level: Difficulty) {
        val prevDif = difficulty
        prefs.difficulty = level
        val newDif = difficulty
        if (prevDif != newDif)
            setLevel(newDif)
    }

    fun resetLevel() {
        setLevel(difficulty)
    }

    private fun setLevel(difficulty: Difficulty) {
        hideFinishToolbar()
        val rows = difficulty.rows
        val cols = difficulty.columns

        // Old pieces are removed from the tray and from the container before the list is cleared;
        // otherwise stale views would stay on screen while isPuzzleFinished no longer checks them.
        puzzleContainer.llPieces.removeAllViews()
        puzzleContainer.removePuzzlePieces(puzzleImageViews)
        puzzleImageViews.clear()

        puzzleContainer.rows = rows
        puzzleContainer.columns = cols

        // Posted so that ivPuzzle has been laid out and reports a real width before the bitmap is
        // requested at that width.
        puzzleContainer.ivPuzzle.post {
            cutToPieces(rows, cols)
        }
    }

    private fun cutToPieces(rows: Int, cols: Int) {
        mainActivity.lifecycleScope.launch(Dispatchers.Main) {
            val prefWidth = puzzleContainer.ivPuzzle.width
            val bmp = curAsset.getImageBitmap(prefWidth)
            // If no bitmap is returned, no pieces are built and the board stays empty.
            if (bmp != null) {
                puzzleContainer.ivPuzzle.setImageBitmap(bmp)
                // A second post waits for ivPuzzle to lay out with the new bitmap, so the width
                // and height read below match it.
                puzzleContainer.ivPuzzle.post {
                    mainActivity.lifecycleScope.launch(Dispatchers.Main) {
                        val newPieces = cutter.splitImage(bmp, rows, cols)

                        for (piece in newPieces) {
                            val v = PuzzleImageView(mainActivity)
                            v.setPuzzlePiece(piece)

                            // The piece size is one grid cell scaled by the piece's own factor;
                            // with scaleX 1.0, a width of 900 and 3 columns, the piece is 300 px
                            // wide.
                            val pieceW = (piece.scaleX * puzzleContainer.ivPuzzle.width / cols).roundToInt()
                            val pieceH = (piece.scaleY * puzzleContainer.ivPuzzle.height / rows).roundToInt()

                            val lp = LinearLayout.LayoutParams(pieceW, pieceH)
                            lp.marginStart = mainActivity.resources.getDimension(R.dimen._4sdp).toInt()
                            lp.marginEnd = lp.marginStart
                            v.layoutParams = lp
                            v.scaleType = ImageView.ScaleType.FIT_CENTER

                            v.setImageBitmap(piece.bmp)
                            puzzleImageViews.add(v)
                        }

                        // добавление перемешанных на подложку
                        for (piece in puzzleImageViews.shuffled()) {
                            puzzleContainer.llPieces.addView(piece)
                        }
                    }
                }
            }
        }
    }

    override fun onGetX3Coins() {
        mainActivity.getX3CoinsForRewarded()
    }

    override fun onShowHint() {
        // Coins are only deducted when the balance covers the price, so a hint never drives the
        // balance negative here.
        if (prefs.coins >= COINS_PRICE_FOR_HINT) {
            prefs.coins -= COINS_PRICE_FOR_HINT
            mainActivity.updateCoinsText()
            isHintUnlocked = true
            puzzleContainer.ivPuzzle.visibility = View.VISIBLE
        }
        else {
            mainActivity.showNotEnoughCoinsDialog()
        }
    }

    private fun toggleHint() {
        if (puzzleContainer.ivPuzzle.visibility == View.VISIBLE) {
            puzzleContainer.ivPuzzle.visibility = View.INVISIBLE
        }
        else {
            puzzleContainer.ivPuzzle.visibility = View.VISIBLE
        }
    }

    override fun onRate() {
        rate(mainActivity)
    }

    override fun onMoreApps() {
        moreApps(mainActivity)
    }
}
