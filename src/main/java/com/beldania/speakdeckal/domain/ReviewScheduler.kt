/*
 * Computes an item's next review state from its previous record, a rating and today's epoch day.
 * The single function derives the new ease first, because the interval and stability steps
 * multiply by it. Difficulty, interval and stability are then derived, and the result is a copy
 * whose due day is today plus the interval.
 */
package com.beldania.speakdeckal.domain

import kotlin.math.max
import kotlin.math.roundToInt

object ReviewScheduler {
    fun schedule(
        previous: ReviewRecord?,
        itemId: String,
        rating: ReviewRating,
        todayEpochDay: Long,
    ): ReviewRecord {
        // With no earlier record, scheduling starts from ReviewRecord's defaults, keyed by itemId
        // and due today.
        val record = previous ?: ReviewRecord(itemId = itemId, dueEpochDay = todayEpochDay)
        // Ease is clamped to 1.3–3.0, so repeated AGAIN ratings cannot drive later interval growth
        // toward zero.
        val ease =
            when (rating) {
                ReviewRating.AGAIN -> (record.ease - 0.22).coerceIn(1.3, 3.0)
                ReviewRating.HARD -> (record.ease - 0.08).coerceIn(1.3, 3.0)
                ReviewRating.GOOD -> (record.ease + 0.03).coerceIn(1.3, 3.0)
                ReviewRating.EASY -> (record.ease + 0.10).coerceIn(1.3, 3.0)
            }
        val difficulty =
            when (rating) {
                ReviewRating.AGAIN -> (record.difficulty + 0.8).coerceIn(1.0, 10.0)
                ReviewRating.HARD -> (record.difficulty + 0.3).coerceIn(1.0, 10.0)
                ReviewRating.GOOD -> (record.difficulty - 0.1).coerceIn(1.0, 10.0)
                ReviewRating.EASY -> (record.difficulty - 0.4).coerceIn(1.0, 10.0)
            }
        // The whole interval is capped at 3,650 days, whatever ease and repetitions produce.
        val interval =
            when (rating) {
                ReviewRating.AGAIN -> 1
                // For example, a 10-day interval rated HARD becomes 12.5, which roundToInt makes
                // 13; the result is never below 2.
                ReviewRating.HARD -> if (record.repetitions == 0) 2 else max(2, (record.intervalDays * 1.25).roundToInt())
                // The first two successes use fixed steps of 4 and 8 days. After that, a record
                // with ease 2.5 and interval 8 gets new ease 2.53, so 8 × 2.53 = 20.24 rounds to
                // 20 days.
                ReviewRating.GOOD ->
                    when (record.repetitions) {
                        0 -> 4
                        1 -> 8
                        else -> max(4, (record.intervalDays * ease).roundToInt())
                    }
                ReviewRating.EASY ->
                    when (record.repetitions) {
                        0 -> 7
                        1 -> 14
                        else -> max(7, (record.intervalDays * ease * 1.35).roundToInt())
                    }
            }.coerceAtMost(3_650)
        val stability =
            when (rating) {
                // Stability shrinks on a lapse but stays at least 0.4, so a later GOOD or EASY can
                // still multiply it back up.
                ReviewRating.AGAIN -> max(0.4, record.stability * 0.55)
                ReviewRating.HARD -> max(1.0, record.stability * 1.2)
                ReviewRating.GOOD -> max(2.0, record.stability * ease)
                ReviewRating.EASY -> max(3.0, record.stability * ease * 1.45)
            }

        // AGAIN resets repetitions to 0, so the next success restarts at the fixed first-step
        // intervals. HARD still counts as a repetition even though it is tallied as incorrect.
        return record.copy(
            repetitions = if (rating == ReviewRating.AGAIN) 0 else record.repetitions + 1,
            intervalDays = interval,
            ease = ease,
            stability = stability,
            difficulty = difficulty,
            dueEpochDay = todayEpochDay + interval,
            lastReviewedEpochDay = todayEpochDay,
            lapses = record.lapses + if (rating == ReviewRating.AGAIN) 1 else 0,
            correctCount = record.correctCount + if (rating == ReviewRating.GOOD || rating == ReviewRating.EASY) 1 else 0,
            incorrectCount = record.incorrectCount + if (rating == ReviewRating.AGAIN || rating == ReviewRating.HARD) 1 else 0,
            lastRating = rating.wireValue,
        )
    }
}
