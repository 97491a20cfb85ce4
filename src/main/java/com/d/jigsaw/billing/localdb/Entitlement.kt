package com.d.jigsaw.billing.localdb

/**
 * What a purchase grants; a product is offered only while mayPurchase() is true.
 */
abstract class Entitlement {
    abstract fun mayPurchase(): Boolean
}

/**
 * Entitlement for infinite coins, held once the product is bought.
 */
data class InfiniteLives(val entitled: Boolean) : Entitlement() {
    override fun mayPurchase() = !entitled
}

/**
 * A product as the store lists it, with its price in the buyer's currency.
 */
data class AugmentedSkuDetails(val sku: String, val price: String)
