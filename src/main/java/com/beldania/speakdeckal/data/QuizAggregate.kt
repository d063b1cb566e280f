package com.beldania.speakdeckal.data

/**
 * Attempt count and correct answers over a range of days.
 */
data class QuizAggregate(
    val total: Int,
    val correct: Int,
)
