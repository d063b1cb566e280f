/*
 * Room table for app-wide state. The id defaults to 1, so rows built with the default share one
 * key. That row holds the quiz counts, the number of completed sessions, and where the active
 * session stands.
 */
package com.beldania.speakdeckal.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_state")
data class AppStateEntity(
    @PrimaryKey val id: Int = 1,
    val version: Int,
    val installEpochDay: Long,
    val installationSeed: Long,
    val quizCorrect: Int,
    val quizTotal: Int,
    val completedSessions: Int,
    val activeSessionMode: String?,
    val activeSessionIndex: Int,
    val activeSessionRevealed: Boolean,
)
