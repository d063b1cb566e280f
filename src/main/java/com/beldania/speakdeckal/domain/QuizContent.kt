/*
 * Prompts, a Korean explanation and wrong-answer options for quizzing one item, all optional.
 */
package com.beldania.speakdeckal.domain

data class QuizContent(
    val recallPromptKo: String = "",
    val clozePrompt: String = "",
    val explanationKo: String = "",
    val distractors: List<Distractor> = emptyList(),
)
