/*
 * Room queries for loading and saving the study state tables. Inserts marked IGNORE leave an
 * existing row with the same key unchanged, so re-adding an id changes nothing, while REPLACE
 * inserts overwrite the existing row and act as upserts.
 */
package com.beldania.speakdeckal.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StudyDao {
    /**
     * App state lives in a single row with id 0; null means no such row has been saved yet.
     */
    @Query("SELECT * FROM app_state WHERE id = 0")
    suspend fun appState(): AppStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertState(state: AppStateEntity)

    @Query("SELECT itemId FROM introduced_items")
    suspend fun introducedIds(): List<String>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIntroduced(rows: List<IntroducedItemEntity>)

    @Query("SELECT itemId FROM bookmarks")
    suspend fun bookmarks(): List<String>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertBookmarks(rows: List<BookmarkEntity>)

    /**
     * Room expands the list into one bind argument per id.
     */
    @Query("DELETE FROM bookmarks WHERE itemId IN (:ids)")
    suspend fun deleteBookmarks(ids: List<String>)

    @Query("SELECT * FROM reviews")
    suspend fun reviews(): List<ReviewEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertReviews(rows: List<ReviewEntity>)

    /**
     * Uses the default ABORT strategy, so a key conflict throws instead of being skipped or
     * replaced.
     */
    @Insert
    suspend fun insertQuizAttempt(attempt: QuizAttemptEntity)

    @Query("SELECT COUNT(*) FROM quiz_attempts")
    suspend fun quizAttemptCount(): Int

    // Totals of quiz attempts made on or after the given day
    @Query("SELECT COUNT(*) AS total, COALESCE(SUM(correct), 0) AS correct FROM quiz_attempts WHERE epochDay >= :sinceEpochDay")
    suspend fun quizAggregate(sinceEpochDay: Long): QuizAggregate

    /**
     * The REPLACE upsert only overwrites rows with matching keys, so stale session items stay
     * unless this runs before saving a new session.
     */
    @Query("DELETE FROM active_session_items")
    suspend fun clearActiveSessionItems()

    /**
     * Ordered by orderInSession so callers get items in session order regardless of insertion
     * order.
     */
    @Query("SELECT * FROM active_session_items ORDER BY orderInSession")
    suspend fun activeSessionItems(): List<ActiveSessionItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertActiveSessionItems(rows: List<ActiveSessionItemEntity>)

    @Query("SELECT * FROM daily_deck")
    suspend fun dailyDeckRows(): List<DailyDeckEntity>

    @Query("SELECT itemId FROM assigned_items")
    suspend fun assignedIds(): List<String>

    @Query("DELETE FROM daily_deck")
    suspend fun clearDeck()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDeck(rows: List<DailyDeckEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAssigned(rows: List<AssignedItemEntity>)

    @Query("SELECT epochDay FROM active_days")
    suspend fun activeDays(): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertActiveDays(rows: List<ActiveDayEntity>)
}
