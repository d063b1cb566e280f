/*
 * Room row keyed by item id, so each id is stored at most once.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "introduced_items")
data class IntroducedItemEntity(
    @PrimaryKey val itemId: String
)
