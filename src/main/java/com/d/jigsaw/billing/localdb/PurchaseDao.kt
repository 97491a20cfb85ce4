/*
 * Room access to the purchases table: billing Purchase objects are wrapped as CachedPurchase rows
 * when inserted, and rows can be read back, deleted one by one or all cleared.
 */
package com.d.jigsaw.billing.localdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.android.billingclient.api.Purchase

@Dao
interface PurchaseDao {

    @get:Query("SELECT * FROM purchases")
    val purchases: List<CachedPurchase>

    @Insert
    fun insert(vararg purchases: Purchase) {
        // Each Purchase is wrapped in a CachedPurchase and inserted with a separate call.
        for (purchase in purchases) insert(CachedPurchase(purchase))
    }

    @Insert
    fun insert(purchase: CachedPurchase)

    @Query("DELETE FROM purchases")
    fun deleteAll()

    @Delete
    fun delete(vararg purchase: CachedPurchase)

    @Delete(entity = CachedPurchase::class)
    fun delete(purchase: Purchase)

}
