/*
 * Immutable description of one quiz question keyed by itemId, holding an expected answer plus a
 * list of accepted answers, and every field after acceptedAnswers defaults to empty.
 */
package com.beldania.speakdeckal.domain

data class QuizQuestion(
    val itemId: String,
    val kind: QuizKind,
    val prompt: String,
    val expectedAnswer: String,
    val acceptedAnswers: List<String>,
    val choices: List<String> = emptyList(),
    val orderingTokens: List<OrderingToken> = emptyList(),
    val explanationKo: String = "",
    val wrongReasons: Map<String, String> = emptyMap(),
    val exampleTranslation: String = "",
)
