/*
 * Holds one learnable expression with its Korean meaning, examples, tags and quiz data, and
 * derives its answer list and search text.
 */
package com.beldania.speakdeckal.domain

data class StudyItem(
    val id: String,
    val expression: String,
    val type: ContentType,
    val cefr: String = "B2",
    val meaningKo: String,
    val sourcePos: String = "",
    val nuanceKo: String = "",
    val register: String = "neutral",
    val pronunciation: Pronunciation = Pronunciation(),
    val etymologyOrStructure: String = "",
    val examples: List<ExampleSentence> = emptyList(),
    val topics: List<String> = emptyList(),
    val functionTags: List<String> = emptyList(),
    val acceptedAnswers: List<String> = emptyList(),
    val quiz: QuizContent = QuizContent(),
) {
    /**
     * The expression comes first, then blank entries are dropped. Duplicates are removed only by
     * exact text, so "take off" and "Take off" both remain.
     */
    val allAcceptedAnswers: List<String>
        get() = (listOf(expression) + acceptedAnswers).filter { it.isNotBlank() }.distinct()

    /**
     * Examples, register and etymology are excluded. Empty fields leave extra spaces, and
     * lowercasing makes matching case-insensitive only if queries are lowercased too.
     */
    fun searchableText(): String =
        "$expression $sourcePos $meaningKo $nuanceKo ${topics.joinToString(" ")} ${functionTags.joinToString(" ")}"
            .lowercase()
}
