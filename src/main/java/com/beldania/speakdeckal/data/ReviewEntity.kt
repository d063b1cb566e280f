/*
 * Room row holding one item's scheduling and answer history in the reviews table, keyed by itemId
 * so each item has at most one row.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reviews")
data class ReviewEntity(
    @PrimaryKey val itemId: String,
    val repetitions: Int,
    val intervalDays: Int,
    val ease: Double,
    val stability: Double,
    val difficulty: Double,
    val dueEpochDay: Long,
    val lastReviewedEpochDay: Long,
    val lapses: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val lastRating: Int,
)
