/*
 * Holds an immutable snapshot of study progress: ID sets, reviews keyed by ID, bookmarks, quiz
 * counters for all time, seven days and thirty days, and an optional in-progress session.
 */
package com.beldania.speakdeckal.data

import com.beldania.speakdeckal.domain.DailyDeck
import com.beldania.speakdeckal.domain.ReviewRecord

data class StudySnapshot(
    val version: Int = 1,
    val installEpochDay: Long,
    val installationSeed: Long,
    val dailyDeck: DailyDeck? = null,
    val assignedIds: Set<String> = emptySet(),
    val introducedIds: Set<String> = emptySet(),
    val reviews: Map<String, ReviewRecord> = emptyMap(),
    val bookmarks: Set<String> = emptySet(),
    val quizCorrect: Int = 0,
    val quizTotal: Int = 0,
    val quizCorrect7Days: Int = 0,
    val quizTotal7Days: Int = 0,
    val quizCorrect30Days: Int = 0,
    val quizTotal30Days: Int = 0,
    val completedSessions: Int = 0,
    val activeEpochDays: Set<Long> = emptySet(),
    val activeSession: PersistedStudySession? = null,
) {
    /**
     * Integer division truncates the percentage, so 2 correct out of 3 gives 66, not 67. A zero
     * total returns 0 rather than dividing by zero, and the seven-day and thirty-day methods below
     * follow the same rule.
     */
    fun accuracyPercent(): Int =
        if (quizTotal == 0) 0 else (quizCorrect * 100) / quizTotal

    fun accuracy7Days(): Int =
        if (quizTotal7Days == 0) 0 else (quizCorrect7Days * 100) / quizTotal7Days

    fun accuracy30Days(): Int =
        if (quizTotal30Days == 0) 0 else (quizCorrect30Days * 100) / quizTotal30Days
}
