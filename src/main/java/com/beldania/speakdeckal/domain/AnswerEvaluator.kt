package com.beldania.speakdeckal.domain

object AnswerEvaluator {
    private val punctuation = Regex("[^\\p{L}\\p{N}\\s]")
    private val spaces = Regex("\\s+")

    /**
     * Correct when the answer matches the expected answer or an accepted one, ignoring case,
     * punctuation and extra spaces: "  I'll  Pass! " matches "i'll pass".
     */
    fun evaluate(question: QuizQuestion, answer: String): AnswerResult {
        val given = normalize(answer)
        val correct = (listOf(question.expectedAnswer) + question.acceptedAnswers)
            .any { normalize(it) == given }
        return AnswerResult(
            correct = correct,
            expectedAnswer = question.expectedAnswer,
            explanationKo = question.explanationKo,
            selectedAnswerReasonKo = question.wrongReasons.entries
                .firstOrNull { normalize(it.key) == given }?.value.orEmpty(),
        )
    }

    private fun normalize(text: String): String =
        text.lowercase().replace(punctuation, "").replace(spaces, " ").trim()
}
