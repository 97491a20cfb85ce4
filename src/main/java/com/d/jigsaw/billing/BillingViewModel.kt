package com.d.jigsaw.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.d.jigsaw.billing.localdb.AugmentedSkuDetails
import com.d.jigsaw.billing.localdb.Entitlement
import com.d.jigsaw.billing.localdb.InfiniteLives
import com.d.jigsaw.billing.localdb.LocalBillingDb
import com.d.jigsaw.billing.localdb.NoAds

/**
 * Talks to the store and turns the purchases it reports, cached in LocalBillingDb, into the
 * NoAds and InfiniteLives entitlements.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener, BillingClientStateListener {

    private val db = LocalBillingDb.create(application)
    private val billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()

    val noAdsLiveData = MutableLiveData<NoAds>()
    val infiniteLives = MutableLiveData<InfiniteLives>()
    val inappSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()

    val areAdsOff: Boolean
        get() = noAdsLiveData.value?.entitled == true
    val areInfiniteLives: Boolean
        get() = infiniteLives.value?.entitled == true

    init {
        updateEntitlements()
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(SKU_NO_ADS, SKU_INFINITE_COINS))
            .setType(BillingClient.SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(params) { _, list ->
            inappSkuDetailsListLiveData.value = list.orEmpty().map { AugmentedSkuDetails(it.sku, it.price) }
        }
        val owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (owned.responseCode == BillingClient.BillingResponseCode.OK && owned.purchasesList != null) {
            db.purchaseDao().deleteAll()
            savePurchases(owned.purchasesList)
        }
    }

    override fun onBillingServiceDisconnected() = billingClient.startConnection(this)

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { db.purchaseDao().delete(it) }
            savePurchases(purchases)
        }
    }

    private fun savePurchases(purchases: List<Purchase>) {
        db.purchaseDao().insert(*purchases.toTypedArray())
        updateEntitlements()
    }

    private fun updateEntitlements() {
        val skus = db.purchaseDao().purchases.map { it.data.sku }
        noAdsLiveData.value = NoAds(SKU_NO_ADS in skus)
        infiniteLives.value = InfiniteLives(SKU_INFINITE_COINS in skus)
    }

    fun buyNoAds(activity: Activity) = buy(activity, noAdsLiveData.value, SKU_NO_ADS)

    fun buyInfiniteCoins(activity: Activity) = buy(activity, infiniteLives.value, SKU_INFINITE_COINS)

    private fun buy(activity: Activity, entitlement: Entitlement?, sku: String) {
        if (entitlement?.mayPurchase() == false) return
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build())
    }

    override fun onCleared() {
        billingClient.endConnection()
        db.close()
    }

    companion object {
        const val SKU_NO_ADS = "disable_ads"
        const val SKU_INFINITE_COINS = "infinite_coins"
    }
}
