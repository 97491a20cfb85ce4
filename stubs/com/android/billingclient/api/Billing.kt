// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It answers unpaid: no price list, no purchase held, and every purchase flow ends
// cancelled, except for the products a test puts in BillingClient.ownedForTest: those the store
// then holds, and a flow for one of them ends bought. Only the members the app calls.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingResult(val responseCode: Int)

class Purchase(val originalJson: String, val signature: String) {
    val sku: String get() = JSONObject(originalJson).getString("productId")

    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String, val price: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku: String) {
    class Builder {
        private var sku: String? = null
        fun setSku(sku: String) = apply { this.sku = sku }
        fun build() = BillingFlowParams(checkNotNull(sku))
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val handler = Handler(Looper.getMainLooper())
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        // Setup always finishes OK on the next main-looper turn, whereas the Play library binds to
        // the Play Store service and can report errors such as an unavailable billing service.
        handler.post {
            isReady = true
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        // Always answers OK with an empty list, ignoring the asked SKUs and type; the Play library
        // returns details with prices for known products.
        handler.post { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), emptyList()) }
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponseCode.OK, ownedForTest.map(::purchaseOf))

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        handler.post {
            if (params.sku in ownedForTest) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchaseOf(params.sku)))
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    /**
     * The signature is empty here, while Play signs each purchase's JSON.
     */
    private fun purchaseOf(sku: String) = Purchase(JSONObject().put("productId", sku).put("purchaseToken", "token-$sku").toString(), "")

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(checkNotNull(listener))
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    companion object {
        /** Products a test marks as bought; nothing but a test adds to it. */
        @JvmStatic val ownedForTest = mutableSetOf<String>()

        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}
