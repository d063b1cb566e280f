/*
 * Loads a day's study snapshot, saves it, or saves it with one quiz attempt.
 */
package com.beldania.speakdeckal.data

interface StudyProgressStore {
    suspend fun load(todayEpochDay: Long): StudySnapshot

    suspend fun save(snapshot: StudySnapshot)

    suspend fun saveQuizResult(
        snapshot: StudySnapshot,
        attempt: QuizAttemptRecord,
    )
}
