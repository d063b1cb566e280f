package com.beldania.speakdeckal.data

/**
 * One submitted quiz answer; epochDay is the local day of the attempt, attemptedAtMillis its time.
 */
data class QuizAttemptRecord(
    val itemId: String,
    val quizKind: String,
    val answer: String,
    val correct: Boolean,
    val epochDay: Long,
    val attemptedAtMillis: Long,
)
