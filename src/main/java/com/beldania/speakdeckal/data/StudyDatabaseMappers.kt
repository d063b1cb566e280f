/*
 * Converts between domain records and Room entities field by field; JvmName places these top-level
 * functions in a Java class named StudyDatabaseKt.
 */
@file:JvmName("StudyDatabaseKt")

package com.beldania.speakdeckal.data

import com.beldania.speakdeckal.domain.ReviewRecord

/**
 * With no active session, the mode is stored as null, the index as 0 and revealed as false, so
 * these values mark the absent session in the row.
 */
internal fun StudySnapshot.toEntity(): AppStateEntity = AppStateEntity(
    version = version,
    installEpochDay = installEpochDay,
    installationSeed = installationSeed,
    quizCorrect = quizCorrect,
    quizTotal = quizTotal,
    completedSessions = completedSessions,
    activeSessionMode = activeSession?.mode,
    activeSessionIndex = activeSession?.index ?: 0,
    activeSessionRevealed = activeSession?.revealed ?: false,
)

/**
 * The epochDay copied here is the value quizAggregate filters on.
 */
internal fun QuizAttemptRecord.toEntity(): QuizAttemptEntity = QuizAttemptEntity(
    itemId = itemId,
    quizKind = quizKind,
    answer = answer,
    correct = correct,
    epochDay = epochDay,
    attemptedAtMillis = attemptedAtMillis,
)

internal fun ReviewRecord.toEntity(): ReviewEntity = ReviewEntity(
    itemId = itemId,
    repetitions = repetitions,
    intervalDays = intervalDays,
    ease = ease,
    stability = stability,
    difficulty = difficulty,
    dueEpochDay = dueEpochDay,
    lastReviewedEpochDay = lastReviewedEpochDay,
    lapses = lapses,
    correctCount = correctCount,
    incorrectCount = incorrectCount,
    lastRating = lastRating,
)

internal fun ReviewEntity.toDomain(): ReviewRecord = ReviewRecord(
    itemId = itemId,
    repetitions = repetitions,
    intervalDays = intervalDays,
    ease = ease,
    stability = stability,
    difficulty = difficulty,
    dueEpochDay = dueEpochDay,
    lastReviewedEpochDay = lastReviewedEpochDay,
    lapses = lapses,
    correctCount = correctCount,
    incorrectCount = incorrectCount,
    lastRating = lastRating,
)
