package com.d.jigsaw.billing.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.android.billingclient.api.Purchase

/**
 * A purchase the store reported, kept so that entitlements hold before the store answers. The
 * columns carry the names of Purchase's fields, which PurchaseDao.delete(Purchase) matches.
 */
@Entity(tableName = "purchases")
class CachedPurchase(@PrimaryKey val originalJson: String, val signature: String) {
    @Ignore
    constructor(purchase: Purchase) : this(purchase.originalJson, purchase.signature)

    val data: Purchase
        get() = Purchase(originalJson, signature)
}

@Database(entities = [CachedPurchase::class], version = 1, exportSchema = false)
@TypeConverters(PurchaseTypeConverter::class)
abstract class LocalBillingDb : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao

    companion object {
        // The cache holds a handful of rows, so it is read and written on the calling thread.
        fun create(context: Context): LocalBillingDb =
            Room.databaseBuilder(context.applicationContext, LocalBillingDb::class.java, "purchases.db")
                .allowMainThreadQueries()
                .build()
    }
}
