/*
 * Room row marking one day as active; the epochDay primary key allows each day only once.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "active_days")
data class ActiveDayEntity(
    @PrimaryKey val epochDay: Long,
)
