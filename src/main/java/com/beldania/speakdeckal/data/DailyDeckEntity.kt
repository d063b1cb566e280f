/*
 * Room row storing an item's deck position for one day; each item appears once per day.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity

@Entity(tableName = "daily_deck", primaryKeys = ["epochDay", "itemId"])
data class DailyDeckEntity(
    val epochDay: Long,
    val itemId: String,
    val position: Int
)
