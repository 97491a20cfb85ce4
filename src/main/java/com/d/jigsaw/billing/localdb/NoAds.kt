package com.d.jigsaw.billing.localdb

/**
 * Entitlement for ad removal; a purchase is offered only while it is not yet held.
 */
data class NoAds(val entitled: Boolean) : Entitlement() {
    override fun mayPurchase() = !entitled // only if not already entitled
}
