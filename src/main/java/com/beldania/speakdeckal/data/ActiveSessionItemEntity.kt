/*
 * Room row for one slot of the active session, keyed by position so each slot holds one item id.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity

@Entity(
    tableName = "active_session_items",
    primaryKeys = ["position"],
)
data class ActiveSessionItemEntity(
    val position: Int,
    val itemId: String,
)
