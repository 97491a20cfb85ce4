/*
 * Drives the gallery and puzzle screens of MainActivity through TestApp's launch and click
 * helpers, then checks what reaches prefs, toasts, the content resolver and the wallpaper manager.
 * Each test launches the app as the launcher does, so coins start at the twenty the unlock test
 * spends. The gallery helper switches screens before returning the grid, and cell builds each view
 * fresh from the adapter, so a cell shows prefs as they stand when it is asked for. Dialog lookups
 * double as assertions, since they take the last fragment of that type and throw when none is
 * showing.
 */
package com.d.jigsaw

import android.app.WallpaperManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.d.jigsaw.TestApp.click
import com.d.jigsaw.TestApp.clickItem
import com.d.jigsaw.TestApp.dialog
import com.d.jigsaw.TestApp.isShown
import com.d.jigsaw.TestApp.openPuzzle
import com.d.jigsaw.TestApp.view
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.BaseGalleryAdapter
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.app.Screen
import com.d.jigsaw.dialogs.MenuDialog
import com.d.jigsaw.dialogs.NotEnoughCoinsDialog
import com.d.jigsaw.dialogs.UnlockPuzzleDialog
import com.d.jigsaw.util.AssetPreview
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private fun MainActivity.gallery(): GridView {
        show(Screen.Gallery, false)
        return findViewById(R.id.gvGallery)
    }

    /**
     * Passing null as the recycled view makes the adapter inflate a new cell on every call, so
     * nothing carries over from an earlier call.
     */
    private fun GridView.cell(position: Int): View = adapter.getView(position, null, this)

    @Test
    fun previewsShowOpenLockedAndSolvedPictures() {
        val main = TestApp.launchMain().get()
        // Marked solved before the grid is built, so cell 0 shows the solved badge, while picture
        // 1 is still locked at its price of 20 coins.
        prefs.setImageSolved(0, true)
        val open = main.gallery().cell(0)
        val locked = main.gallery().cell(1)
        assertEquals(View.GONE, open.findViewById<View>(R.id.bLock).visibility)
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.ivSolved).visibility)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.bLock).visibility)
        assertEquals("20", locked.findViewById<TextView>(R.id.tvUnlockPrice).text)
        // The preview arrives after background decoding, so the test polls the looper until the
        // drawable is set.
        TestApp.waitFor { open.findViewById<ImageView>(R.id.ivPreview).drawable != null }
    }

    @Test
    fun nativeAdsTakeEverySeventhCellAndFitAShorterList() {
        val grid = TestApp.launchMain().get().gallery()
        val adapter = grid.adapter as GalleryAdapter
        // The ad cells come in after launch: 16 pictures plus 2 ad cells give 18, with ads at
        // positions 7 and 15, so picture 8 moves to position 8 and picture 16 to position 17.
        TestApp.waitFor { adapter.count == 18 }
        assertEquals(BaseGalleryAdapter.VT_AD, adapter.getItemViewType(7))
        assertEquals("Ad", grid.cell(7).findViewById<TextView>(R.id.tvAdHeadline).text)
        assertEquals("puzzles/puzzle_07.png", adapter.getItem(6).filePath)
        assertEquals("puzzles/puzzle_08.png", adapter.getItem(8).filePath)
        assertEquals("puzzles/puzzle_16.png", adapter.getItem(17).filePath)

        val pictures = (0 until 16).map { adapter.getItemWithIndex(it) }
        // The full list is set first, then six pictures. Fewer than seven leaves no room for an ad
        // cell, so the count must drop to exactly 6, and building every cell checks that no ad
        // slot from the longer list still points past the end.
        adapter.setPreviews(pictures)
        adapter.setPreviews(pictures.take(6))
        TestApp.idle()
        assertEquals(6, adapter.count)
        (0 until adapter.count).forEach { grid.cell(it) }
    }

    @Test
    fun unlockingTakesTwentyCoinsOrAsksForMore() {
        val main = TestApp.launchMain().get()
        // Picture 1 costs 20 coins, all the launch gives, so the unlock succeeds and the counter
        // reads 0; picture 2 then finds no coins left.
        main.gallery().clickItem(1)
        main.dialog<UnlockPuzzleDialog>().click(R.id.bUnlock)
        assertFalse(prefs.isImageLocked(1))
        assertEquals("0", main.findViewById<TextView>(R.id.tvCoins).text)

        main.gallery().clickItem(2)
        main.dialog<UnlockPuzzleDialog>().click(R.id.bUnlock)
        assertTrue(prefs.isImageLocked(2))
        // Throws unless the shortage dialog opened, and picture 2 stays locked.
        main.dialog<NotEnoughCoinsDialog>()
    }

    @Test
    fun savingFromTheMenuWritesThePictureAndTellsWhere() {
        val main = TestApp.launchMain().get()
        main.openPuzzle(0)
        val saved = ByteArrayOutputStream()
        // The save is expected as the first row inserted into the shared images collection, so the
        // stream registered for row 1 captures the bytes written there.
        shadowOf(main.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        main.click(R.id.ibMenu)
        main.dialog<MenuDialog>().click(R.id.bMenuSaveToGallery)
        // Gallery position 0 holds puzzle_01.png, and its bytes must arrive unchanged.
        assertEquals(main.getString(R.string.saved_to, "Pictures/Puzzles/puzzle_01.png"), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(main.assets.open("puzzles/puzzle_01.png").readBytes(), saved.toByteArray())
    }

    @Test
    fun aFailedSaveToastsTheError() {
        val main = TestApp.launchMain().get()
        // An asset that does not exist makes the save fail; once the background work posts back,
        // the error toast is the latest one.
        main.model.saveAssetToGallery(main, AssetPreview("puzzles/missing.png"))
        TestApp.idle()
        assertEquals(main.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theFinishToolbarSetsTheWallpaper() {
        val main = TestApp.launchMain().get()
        main.openPuzzle(0)
        main.click(R.id.ibSetAsWallpaper)
        assertEquals(main.getString(R.string.set_as_wallpaper_success), ShadowToast.getTextOfLatestToast())
        // The shadow keeps the bitmap set for the system wallpaper, so a non-null one shows the
        // click set it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun theMenuOffersPictureEntriesOnlyInAPuzzleWhereRestartCutsAgain() {
        val main = TestApp.launchMain().get()
        main.click(R.id.ibMenu)
        main.dialog<MenuDialog>().apply {
            // Outside a puzzle the menu hides Restart; it is dismissed before the puzzle opens.
            assertEquals(View.GONE, requireView().findViewById<View>(R.id.bMenuRestart).visibility)
            dismiss()
        }
        val puzzle = main.openPuzzle(0)
        val firstCut = puzzle.llPieces.getChildAt(0)
        main.click(R.id.ibMenu)
        main.dialog<MenuDialog>().click(R.id.bMenuRestart)
        // Restart cuts the picture again. The wait ends only when all 9 pieces are back and the
        // first slot holds a view other than the old one; null covers the moment the tray is
        // empty.
        TestApp.waitFor { puzzle.llPieces.childCount == 9 && puzzle.llPieces.getChildAt(0) !in listOf(null, firstCut) }
        assertNotSame(firstCut, puzzle.llPieces.getChildAt(0))
    }

    @Test
    fun backClosesTheShopFirstThenGoesFromPuzzleToGalleryToStartAndLeaves() {
        val main = TestApp.launchMain().get()
        main.openPuzzle(0)
        main.click(R.id.ibShop)
        // Back first closes the shop over the puzzle, then steps from the puzzle to the gallery.
        // The toolbar arrow goes to the start screen and hides itself there, and back on the start
        // screen finishes the activity.
        main.onBackPressed()
        assertTrue(!main.isShown(R.id.shopScreen) && main.isShown(R.id.puzzleScreen))
        main.onBackPressed()
        assertTrue(main.isShown(R.id.galleryScreen))
        main.click(R.id.ibToolbarBack)
        assertTrue(main.isShown(R.id.startScreen) && main.view(R.id.ibToolbarBack).visibility == View.GONE)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
