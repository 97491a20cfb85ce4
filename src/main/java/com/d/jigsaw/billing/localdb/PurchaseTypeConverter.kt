package com.d.jigsaw.billing.localdb

import androidx.room.TypeConverter
import com.android.billingclient.api.Purchase

/**
 * Stores a whole Purchase object in a single column as its original JSON and signature,
 * separated by '|'.
 */
class PurchaseTypeConverter {
    @TypeConverter
    fun toString(purchase: Purchase) = purchase.originalJson + '|' + purchase.signature

    @TypeConverter
    fun toPurchase(data: String) = data.split('|').let { Purchase(it[0], it[1]) }
}
