/*
 * Drives the shop's purchase buttons against BillingClient.ownedForTest, the set of products the
 * store reports as owned, which TestApp clears at each launch. Adding a product id before buying
 * makes that purchase succeed. The tests then check the prefs flags, what the shop and banner
 * show, and that the result survives a restart. The last test works on the local purchase database
 * directly.
 */
package com.d.jigsaw.billing

import android.widget.GridView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.d.jigsaw.R
import com.d.jigsaw.TestApp
import com.d.jigsaw.TestApp.click
import com.d.jigsaw.TestApp.isShown
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.JigsawApp.Companion.prefs
import com.d.jigsaw.app.Screen
import com.d.jigsaw.billing.localdb.LocalBillingDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Opens the shop before pressing the button; while the shop stays open, more of its buttons
     * can be clicked directly.
     */
    private fun MainActivity.buy(button: Int) {
        click(R.id.ibShop)
        click(button)
    }

    @Test
    fun anUnpaidPurchaseChangesNothing() {
        val main = TestApp.launchMain().get()
        // Nothing is owned, so both purchases leave the flags off, the banner and buy button
        // shown, and the 20 starting coins untouched.
        main.buy(R.id.bShopBuyNoAds)
        main.click(R.id.bShopBuyInfiniteCoins)
        assertFalse(prefs.areAdsOff || prefs.areInfiniteLives)
        assertTrue(main.isShown(R.id.adBanner) && main.isShown(R.id.bShopBuyNoAds))
        assertEquals("20", main.findViewById<TextView>(R.id.tvCoinsShop).text)
    }

    @Test
    fun boughtNoAdsTakesEveryAdAndRemoveAdsControlAway() {
        val main = TestApp.launchMain().get()
        BillingClient.ownedForTest += "disable_ads"
        main.buy(R.id.bShopBuyNoAds)
        assertTrue(prefs.areAdsOff)
        for (id in listOf(R.id.adBanner, R.id.bShopBuyNoAds, R.id.ibRemoveAds)) assertFalse(main.isShown(id))
        main.show(Screen.Gallery, false)
        // Without ads the gallery holds only the 16 pictures, not the 18 cells it has with ad
        // cells.
        assertEquals(16, main.findViewById<GridView>(R.id.gvGallery).adapter.count)
    }

    @Test
    fun boughtInfiniteCoinsShowsInfiniteAndHidesBuyingAndEarning() {
        val main = TestApp.launchMain().get()
        BillingClient.ownedForTest += "infinite_coins"
        main.buy(R.id.bShopBuyInfiniteCoins)
        assertEquals(main.getString(R.string.infinite_coins), main.findViewById<TextView>(R.id.tvCoins).text)
        assertFalse(main.isShown(R.id.bShopBuyInfiniteCoins) || main.isShown(R.id.bShopEarnCoins))
        // Infinite coins do not take away the coins already held.
        assertTrue(prefs.coins >= 20)
    }

    @Test
    fun purchasesHoldAtTheNextStartEvenBeforeTheStoreAnswers() {
        val first = TestApp.launchMain()
        BillingClient.ownedForTest += listOf("disable_ads", "infinite_coins")
        first.get().buy(R.id.bShopBuyNoAds)
        first.get().click(R.id.bShopBuyInfiniteCoins)
        first.pause().stop().destroy()
        // The flags are cleared so the new MainActivity below has to set them again from the
        // stored purchases.
        prefs.areAdsOff = false
        prefs.areInfiniteLives = false

        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(prefs.areAdsOff && prefs.areInfiniteLives)

        // With the store owning nothing, a new view model can take both flags only from what the
        // first run stored.
        BillingClient.ownedForTest.clear()
        val beforeTheStoreAnswers = BillingViewModel(TestApp.app)
        assertTrue(beforeTheStoreAnswers.areAdsOff && beforeTheStoreAnswers.areInfiniteLives)
    }

    @Test
    fun theCacheInsertsAndDeletesThroughTheDatabase() {
        val db = LocalBillingDb.create(TestApp.app)
        val dao = db.purchaseDao()
        // Each Purchase is built from JSON holding its productId, plus a signature; sorting makes
        // the check independent of row order.
        val noAds = Purchase("""{"productId":"disable_ads"}""", "a")
        val coins = Purchase("""{"productId":"infinite_coins"}""", "b")
        dao.insert(noAds, coins)
        assertEquals(listOf("disable_ads", "infinite_coins"), dao.purchases.map { it.data.sku }.sorted())
        dao.delete(noAds)
        assertEquals(listOf("infinite_coins"), dao.purchases.map { it.data.sku })
        // Deleting every remaining row, and deleteAll after a fresh insert, must both leave the
        // table empty.
        dao.delete(*dao.purchases.toTypedArray())
        assertTrue(dao.purchases.isEmpty())
        dao.insert(noAds)
        dao.deleteAll()
        assertTrue(dao.purchases.isEmpty())
        db.close()
    }
}
