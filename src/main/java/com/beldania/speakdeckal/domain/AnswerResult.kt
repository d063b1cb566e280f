package com.beldania.speakdeckal.domain

/**
 * selectedAnswerReasonKo explains why the chosen wrong answer misses; empty when none is known.
 */
data class AnswerResult(
    val correct: Boolean,
    val expectedAnswer: String,
    val explanationKo: String,
    val selectedAnswerReasonKo: String = "",
)
