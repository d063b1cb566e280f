package com.beldania.speakdeckal.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Every attempt is a new row; an id of 0 lets SQLite assign the next one.
 */
@Entity(tableName = "quiz_attempts", indices = [Index("itemId"), Index("epochDay")])
data class QuizAttemptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val itemId: String,
    val quizKind: String,
    val answer: String,
    val correct: Boolean,
    val epochDay: Long,
    val attemptedAtMillis: Long,
)
