/*
 * Runs the whole jigsaw UI from one activity: four view controllers (start, gallery, puzzle, shop)
 * share one layout and toolbar. The activity picks the visible controller by setting
 * destinationScreen and calling showNextScreen. Navigation through show can first pass through an
 * interstitial, whose callbacks switch screens at once or after a one-second delay. Rewarded
 * actions store what to grant in curRewardedType before the ad runs, and reward reads it when the
 * ad pays out. Billing and gallery-save results arrive through LiveData observers registered in
 * onCreate, which update prefs and strip purchase-related UI.
 */
package com.d.jigsaw.activities

import android.app.WallpaperManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.d.jigsaw.R
import com.d.jigsaw.ads.BannerActivity
import com.d.jigsaw.ads.ConsentHelper
import com.d.jigsaw.ads.InterAdManager
import com.d.jigsaw.ads.InterCallback
import com.d.jigsaw.ads.RewardedAdManager
import com.d.jigsaw.ads.RewardedCallback
import com.d.jigsaw.ads.initAds
import com.d.jigsaw.app.COINS_REWARD_FOR_REWARDED_VIDEO
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.app.RewardedType
import com.d.jigsaw.app.Screen
import com.d.jigsaw.billing.BillingViewModel
import com.d.jigsaw.controllers.GalleryVc
import com.d.jigsaw.controllers.PuzzleVc
import com.d.jigsaw.controllers.ShopVc
import com.d.jigsaw.controllers.StartVc
import com.d.jigsaw.dialogs.DifficultyDialog
import com.d.jigsaw.dialogs.MenuDialog
import com.d.jigsaw.dialogs.NotEnoughCoinsDialog
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.hasStoragePermissions
import com.d.jigsaw.util.isStoragePermissionsGranted
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.rate
import com.d.jigsaw.util.requestStoragePermission
import com.d.jigsaw.viewModel.MainActivityVm
import kotlinx.android.synthetic.main.activity_main.*
import java.io.IOException

/**
 * Implements the ad and dialog callback interfaces so each of them reports back here, and the
 * activity routes the event to a controller, to prefs or to billing.
 */
class MainActivity : BannerActivity(),
        InterCallback,
        RewardedCallback,
        DifficultyDialog.Callback,
        MenuDialog.Callback,
        NotEnoughCoinsDialog.Callback
{
    override var layoutId = R.layout.activity_main

    // Holds the screen that was requested but not yet shown. showNextScreen consumes it and resets
    // it to None, so calling showNextScreen again without a new request leaves currentScreen at
    // None.
    private var destinationScreen = Screen.Start
    // Back handling, the menu, restart and difficulty changes all check this to decide whether a
    // puzzle is open.
    private var currentScreen = Screen.Start
    // Created on first use; the no-argument Handler binds to the looper of the thread that creates
    // it, here the main thread.
    private val handler: Handler by lazy { Handler() }
    // Pending reward kind. It is set before a rewarded ad is shown, or directly by the menu, and
    // reward grants nothing while it is None.
    private var curRewardedType = RewardedType.None

    private lateinit var billingModel: BillingViewModel
    lateinit var model: MainActivityVm
    private lateinit var interAdManager: InterAdManager
    private lateinit var rewardedAdManager: RewardedAdManager

    private lateinit var startVc: StartVc
    private lateinit var galleryVc: GalleryVc
    private lateinit var puzzleVc: PuzzleVc
    private lateinit var shopVc: ShopVc

    override fun onCreate(savedInstanceState: Bundle?) {
        initAds()
        super.onCreate(savedInstanceState)

        // Both view models come from this activity's provider with the application factory, so
        // they outlive configuration changes.
        billingModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(BillingViewModel::class.java)
        model = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(MainActivityVm::class.java)

        interAdManager = InterAdManager(this, this)
        rewardedAdManager = RewardedAdManager(this, this)

        startVc = StartVc(this)
        galleryVc = GalleryVc(this)
        puzzleVc = PuzzleVc(this)
        shopVc = ShopVc(this)

        // All four controllers are constructed before any of them is set up.
        startVc.setup()
        galleryVc.setup()
        puzzleVc.setup()
        shopVc.setup()

        updateDifficultyText()
        updateCoinsText()

        ivDifficulty.setOnClickListener {
            clickSound("toolbarDifficulty")
            showDifficultyDialog()
        }

        tvDifficulty.setOnClickListener {
            clickSound("toolbarDifficulty")
            showDifficultyDialog()
        }

        ivCoins.setOnClickListener {
            clickSound("toolbarCoins")
            showNotEnoughCoinsDialog()
        }

        tvCoins.setOnClickListener {
            clickSound("toolbarCoins")
            showNotEnoughCoinsDialog()
        }

        // The menu receives a flag saying whether the puzzle screen is current.
        ibMenu.setOnClickListener {
            clickSound("toolbarMenu")
            val isAtPuzzleScreen = currentScreen == Screen.Puzzle
            MenuDialog.create(this, isAtPuzzleScreen).show(supportFragmentManager, "DifficultyDialog")
        }

        ibShop.setOnClickListener {
            clickSound("toolbarShop")
            shopVc.show()
        }

        ibToolbarBack.setOnClickListener {
            clickSound("toolbarBack")
            onBackPressed()
        }

        // destinationScreen starts as Start, so this first call shows the start screen and hides
        // the others.
        showNextScreen()

        // An empty path marks a failed save. In both cases the pending type is cleared, so a later
        // permission grant does not save again.
        model.savedToGalleryEvent.observe(this) { savedPath ->
            if (savedPath.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.saved_to, savedPath), Toast.LENGTH_SHORT).show()
            }
            curRewardedType = RewardedType.None
        }

        ConsentHelper(this).checkConsent()

        // Both billing observers ignore the emitted value, copy the view model's property into
        // prefs and then adjust the UI from prefs.
        billingModel.noAdsLiveData.observe(this) { noAds ->
            prefs.areAdsOff = billingModel.areAdsOff

            removeAdsNotionsFromUi()
        }

        billingModel.infiniteLives.observe(this) { infiniteLives ->
            prefs.areInfiniteLives = billingModel.areInfiniteLives

            removeBuyCoinsFromUi()
        }

        billingModel.inappSkuDetailsListLiveData.observe(this) { skuDetailsList ->
            shopVc.updatePrices(skuDetailsList)
        }
    }

    override fun onPause() {
        super.onPause()

        rewardedAdManager.onActivityPause()
    }

    override fun onResume() {
        super.onResume()

        // A new interstitial load is requested every time the activity returns to the foreground.
        interAdManager.loadInterstitial()
        rewardedAdManager.onActivityResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        rewardedAdManager.onActivityDestroy()
    }

    // An open shop closes first. Otherwise Puzzle goes back to Gallery and Gallery to Start, and
    // anything else falls to the default behaviour. Back navigation calls showNextScreen directly,
    // so it never waits on an interstitial.
    override fun onBackPressed() {
        if (shopVc.isVisible()) {
            shopVc.hide()
            return
        }

        when (currentScreen) {
            Screen.Gallery -> {
                destinationScreen = Screen.Start
                showNextScreen()
            }

            Screen.Puzzle -> {
                destinationScreen = Screen.Gallery
                showNextScreen()
            }
            else -> super.onBackPressed()
        }
    }

    // With withInter, the switch is left to the interstitial callbacks. For example,
    // show(Screen.Puzzle) stores Puzzle and asks for the ad; if it failed to load,
    // onInterFailedToLoad shows the puzzle at once, and if it is ready, the puzzle appears 1000 ms
    // later.
    fun show(screen: Screen, withInter: Boolean = true) {
        destinationScreen = screen
        if (withInter) {
            showInter()
        } else {
            showNextScreen()
        }
    }

    fun unlockNextImage() {
        galleryVc.refreshGallery()
    }

    private fun showNextScreenWithDelay() {
        handler.postDelayed({
            showNextScreen()
        }, 1000)
    }

    // Each branch shows one controller, hides the other three including the shop, and sets the
    // toolbar buttons. Back is hidden only on Start, and help is shown only on Puzzle.
    private fun showNextScreen() {
        when (destinationScreen) {
            Screen.Start -> {
                startVc.show()
                galleryVc.hide()
                puzzleVc.hide()
                shopVc.hide()

                ibToolbarBack.visibility = View.GONE
                ibHelp.visibility = View.GONE
                currentScreen = Screen.Start
            }

            Screen.Gallery -> {
                galleryVc.show()
                startVc.hide()
                puzzleVc.hide()
                shopVc.hide()

                ibToolbarBack.visibility = View.VISIBLE
                ibHelp.visibility = View.GONE
                currentScreen = Screen.Gallery
            }

            Screen.Puzzle -> {
                // Reads the gallery's current index and selected image, so a selection must exist
                // before Puzzle is requested.
                puzzleVc.show(galleryVc.indexToSolve, galleryVc.getSelectedImage())
                startVc.hide()
                galleryVc.hide()
                shopVc.hide()

                ibToolbarBack.visibility = View.VISIBLE
                ibHelp.visibility = View.VISIBLE
                currentScreen = Screen.Puzzle
            }

            else -> currentScreen = Screen.None
        }

        // Marks the request as consumed.
        destinationScreen = Screen.None
    }

    private fun showInter() = interAdManager.showInterstitial()

    override fun onInterReadyToShow() = showNextScreenWithDelay()

    override fun onInterFailedToLoad() = showNextScreen()

    override fun onInterClosed() {}

    // The type is set before the readiness check so reward can see it once the ad pays out; if no
    // ad is ready, it is cleared and a toast is shown instead.
    fun getCoinsForRewarded() {
        curRewardedType = RewardedType.GetCoinsForRewarded
        if (!rewardedAdManager.isRewardedReady()) {
            Toast.makeText(this, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show()
            curRewardedType = RewardedType.None
        } else {
            rewardedAdManager.showRewarded()
        }
    }

    // Same flow as getCoinsForRewarded, but with the X3 reward type.
    fun getX3CoinsForRewarded() {
        curRewardedType = RewardedType.GetX3CoinsForRewarded
        if (!rewardedAdManager.isRewardedReady()) {
            Toast.makeText(this, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show()
            curRewardedType = RewardedType.None
        } else {
            rewardedAdManager.showRewarded()
        }
    }

    override fun onRewardedReadyToShow() {}

    override fun onRewardedFailedToLoad() {}

    override fun onRewarded() = reward()

    // Dispatches on the pending type. The ReturnToGallery variants switch screens with withInter
    // false, so no interstitial follows a rewarded ad.
    private fun reward() {
        when (curRewardedType) {
            RewardedType.UnlockImage -> galleryVc.unlockImage()
            RewardedType.SaveToGallery -> saveToGallery(puzzleVc.curAsset)
            RewardedType.SaveToGalleryAndReturnToGallery -> {
                saveToGallery(puzzleVc.curAsset)
                show(Screen.Gallery, false)
            }
            RewardedType.SetAsWallpaper -> setAsWallpaper(puzzleVc.curAsset)
            RewardedType.SetAsWallpaperAndReturnToGallery -> {
                setAsWallpaper(puzzleVc.curAsset)
                show(Screen.Gallery, false)
            }
            RewardedType.GetCoinsForRewarded -> {
                // Coins are added in prefs, then the toolbar and shop texts are refreshed from
                // prefs.
                prefs.coins += COINS_REWARD_FOR_REWARDED_VIDEO
                updateCoinsText()
            }
            RewardedType.GetX3CoinsForRewarded -> {
                prefs.coins += 40
                updateCoinsText()
            }
            else -> {}
        }
    }

    // Streams the image from the app's bundled assets at filePath into the system wallpaper; use
    // closes the stream. An IOException is reported in a toast together with its message.
    private fun setAsWallpaper(asset: AssetPreview) {
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)

        try {
            assets.open(asset.filePath).use { wallpaperManager.setStream(it) }
            Toast.makeText(this, R.string.set_as_wallpaper_success, Toast.LENGTH_SHORT).show()

        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.error_occurred) + " " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    // Without storage permission, it requests it with code 1 and the save resumes in
    // onRequestPermissionsResult. Otherwise the view model saves and reports through
    // savedToGalleryEvent.
    private fun saveToGallery(asset: AssetPreview) {
        if (!hasStoragePermissions(this)) {
            requestStoragePermission(this, 1)
        } else {
            model.saveAssetToGallery(this, asset)
        }
    }

    // Only request code 1 is handled. On grant, the save is retried only when the pending type is
    // exactly SaveToGallery; on denial, the pending type is cleared.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                if (isStoragePermissionsGranted(requestCode, grantResults)) {
                    if (curRewardedType == RewardedType.SaveToGallery) {
                        saveToGallery(puzzleVc.curAsset)
                    }
                } else {
                    curRewardedType = RewardedType.None
                }
            }
        }
    }

    fun buyNoAds() = billingModel.buyNoAds(this)

    fun buyInfiniteCoins() = billingModel.buyInfiniteCoins(this)

    // Acts only when prefs say ads are off: it hides the banner and asks the controllers to drop
    // their ad-related UI.
    private fun removeAdsNotionsFromUi() {
        if (prefs.areAdsOff) {
            hideBanner()
            startVc.removeAdsNotionsFromUi()
            galleryVc.removeAdsNotionsFromUi()
            startVc.removeAdsNotionsFromUi()
            shopVc.removeAdsNotionsFromUi()
        }
    }

    // Acts only when prefs report infinite lives: it refreshes the coin text and removes coin
    // purchases from the shop.
    private fun removeBuyCoinsFromUi() {
        if (prefs.areInfiniteLives) {
            updateCoinsText()
            shopVc.removeBuyCoinsFromUi()
        }
    }

    private fun updateDifficultyText() {
        tvDifficulty.setText(prefs.difficulty.nameResId)
    }

    // One text built from prefs goes to both the toolbar and the shop, so the two always match.
    fun updateCoinsText() {
        val coinsText = prefs.getCoinsText(this)
        tvCoins.text = coinsText
        shopVc.updateCoinsText(coinsText)
    }

    private fun showDifficultyDialog() {
        DifficultyDialog.create(this).show(supportFragmentManager, "DifficultyDialog")
    }

    // The open puzzle is re-leveled before the new difficulty is stored; on any other screen only
    // prefs and the label change.
    override fun onDifficultySelected(difficulty: Difficulty) {
        if (currentScreen == Screen.Puzzle) {
            puzzleVc.changeLevel(difficulty)
        }
        prefs.difficulty = difficulty
        updateDifficultyText()
    }

    override fun onMenuRemoveAds() = buyNoAds()

    override fun onMenuRate() = rate(this)

    override fun onMenuMoreApps() = moreApps(this)

    // Sets the pending type and calls reward directly, without showing a rewarded ad.
    override fun onMenuSaveToGallery() {
        curRewardedType = RewardedType.SaveToGallery
        reward()
    }

    override fun onMenuSetAsWallpaper() {
        curRewardedType = RewardedType.SetAsWallpaper
        reward()
    }

    // Restart has an effect only while the puzzle screen is current.
    override fun onMenuRestart() {
        if (currentScreen == Screen.Puzzle) {
            puzzleVc.resetLevel()
        }
    }

    fun showNotEnoughCoinsDialog() {
        NotEnoughCoinsDialog.create(this).show(supportFragmentManager, "NotEnoughCoinsDialog")
    }

    override fun onBuyInfiniteCoins() = buyInfiniteCoins()

    // Earning coins from the dialog goes through the rewarded-ad flow.
    override fun onEarnCoins() = getCoinsForRewarded()

    // The gallery is refreshed after a solve so its state reflects the finished puzzle.
    fun onPuzzleSolved() {
        galleryVc.refreshGallery()
    }
}
