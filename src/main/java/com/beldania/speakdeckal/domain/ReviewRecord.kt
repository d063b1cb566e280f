/*
 * Review state for one item, whose defaults describe a never-reviewed item that is due on epoch
 * day 0.
 */
package com.beldania.speakdeckal.domain

data class ReviewRecord(
    val itemId: String,
    val repetitions: Int = 0,
    val intervalDays: Int = 0,
    val ease: Double = 2.3,
    val stability: Double = 1.0,
    val difficulty: Double = 5.0,
    val dueEpochDay: Long = 0,
    val lastReviewedEpochDay: Long = 0,
    val lapses: Int = 0,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val lastRating: Int = 0,
) {
    /**
     * Inclusive: an item is due on its due day and on every day after it.
     */
    fun isDue(epochDay: Long): Boolean = dueEpochDay <= epochDay

    /**
     * Both limits must hold, so 4 repetitions at a 20-day interval does not count as mastered.
     */
    fun isMastered(): Boolean = repetitions >= 4 && intervalDays >= 21
}
