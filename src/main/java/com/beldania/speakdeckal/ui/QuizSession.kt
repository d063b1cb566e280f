/*
 * Holds the immutable state of one quiz run: the item ids, the current index and question, the
 * answer being built, the latest result, and counters for attempts and correct answers.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.domain.AnswerResult
import com.beldania.speakdeckal.domain.OrderingToken
import com.beldania.speakdeckal.domain.QuizQuestion

data class QuizSession(
    val itemIds: List<String>,
    val index: Int,
    val question: QuizQuestion,
    val answer: String = "",
    val orderingAnswer: List<OrderingToken> = emptyList(),
    val result: AnswerResult? = null,
    val attempts: Int = 0,
    val retryItemIds: List<String> = emptyList(),
    val correctAnswers: Int = 0,
    val firstTryCorrect: Int = 0,
    val attemptedItemIds: Set<String> = emptySet()
) {
    /**
     * Throws IndexOutOfBoundsException unless index stays within 0 until itemIds.size.
     */
    val currentId: String get() = itemIds[index]
}
