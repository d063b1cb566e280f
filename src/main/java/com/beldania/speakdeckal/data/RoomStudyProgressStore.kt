/*
 * Loads and saves the study snapshot through Room, reading and writing on the IO dispatcher. Each
 * save runs in one database transaction. The last snapshot loaded or saved is kept in memory as a
 * baseline, so writes touch only rows that differ from it. When there is no baseline, every row in
 * the snapshot is written.
 */
package com.beldania.speakdeckal.data

import androidx.room.withTransaction
import com.beldania.speakdeckal.domain.DailyDeck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RoomStudyProgressStore(
    private val database: StudyDatabase,
) : StudyProgressStore {
    private val dao = database.studyDao()
    /**
     * Baseline for diffs. It is replaced only after a transaction returns, so a failed write keeps
     * the older baseline, and the next save writes those rows again.
     */
    @Volatile
    private var lastSaved: StudySnapshot? = null

    override suspend fun load(todayEpochDay: Long): StudySnapshot = withContext(Dispatchers.IO) {
        val state = dao.appState()
        // A missing or zero seed is replaced with a fresh one, which reaches the database only
        // when a snapshot is next saved.
        val seed = state?.installationSeed?.takeIf { it != 0L } ?: newSeed()
        val deckRows = dao.dailyDeckRows()
        // Passes the earliest day of each window: for today = 100, the weekly call gets 94 and the
        // monthly call (next line) gets 71.
        val weeklyQuiz = dao.quizAggregate(todayEpochDay - 6)
        val monthlyQuiz = dao.quizAggregate(todayEpochDay - 29)
        val sessionItems = dao.activeSessionItems().map { it.itemId }
        // Only rows sharing the first returned row's epochDay form the deck, ordered by position;
        // rows for other days are left out.
        val dailyDeck = deckRows.firstOrNull()?.let { firstRow ->
            DailyDeck(
                epochDay = firstRow.epochDay,
                itemIds = deckRows.filter { it.epochDay == firstRow.epochDay }
                    .sortedBy { it.position }
                    .map { it.itemId },
            )
        }
        // Missing state falls back to version 1, today as install day and zero counters. A session
        // is restored only when a mode is stored and item rows exist, and its index is clamped:
        // index 7 with 5 items becomes 4.
        val snapshot = StudySnapshot(
            version = state?.version ?: 1,
            installEpochDay = state?.installEpochDay ?: todayEpochDay,
            installationSeed = seed,
            dailyDeck = dailyDeck,
            assignedIds = dao.assignedIds().toSet(),
            introducedIds = dao.introducedIds().toSet(),
            reviews = dao.reviews().map { it.toDomain() }.associateBy { it.itemId },
            bookmarks = dao.bookmarks().toSet(),
            quizCorrect = state?.quizCorrect ?: 0,
            quizTotal = state?.quizTotal ?: 0,
            quizCorrect7Days = weeklyQuiz.correct,
            quizTotal7Days = weeklyQuiz.total,
            quizCorrect30Days = monthlyQuiz.correct,
            quizTotal30Days = monthlyQuiz.total,
            completedSessions = state?.completedSessions ?: 0,
            activeEpochDays = dao.activeDays().toSet(),
            activeSession = state?.activeSessionMode?.takeIf { sessionItems.isNotEmpty() }?.let { mode ->
                PersistedStudySession(
                    mode = mode,
                    itemIds = sessionItems,
                    index = state.activeSessionIndex.coerceIn(0, sessionItems.lastIndex),
                    revealed = state.activeSessionRevealed,
                )
            },
        )
        // What was just read becomes the baseline, so the next save writes only what changed since
        // this load.
        lastSaved = snapshot
        snapshot
    }

    override suspend fun save(snapshot: StudySnapshot) {
        withContext(Dispatchers.IO) {
            database.withTransaction { persistSnapshot(snapshot) }
            lastSaved = snapshot
        }
    }

    override suspend fun saveQuizResult(snapshot: StudySnapshot, attempt: QuizAttemptRecord) {
        withContext(Dispatchers.IO) {
            database.withTransaction {
                persistSnapshot(snapshot)
                // The attempt row commits or rolls back together with the snapshot's counters.
                dao.insertQuizAttempt(attempt.toEntity())
            }
            lastSaved = snapshot
        }
    }

    // Writes the app state and only those rows that differ from the last saved snapshot.
    private suspend fun persistSnapshot(snapshot: StudySnapshot) {
        val previous = lastSaved
        dao.upsertState(snapshot.toEntity())
        // The deck is replaced wholesale when it differs; a null deck just empties the table.
        if (previous?.dailyDeck != snapshot.dailyDeck) {
            dao.clearDeck()
            snapshot.dailyDeck?.let { deck ->
                dao.upsertDeck(
                    deck.itemIds.mapIndexed { index, itemId ->
                        DailyDeckEntity(deck.epochDay, itemId, index)
                    },
                )
            }
        }

        // Introduced and assigned ids are only inserted, so ids dropped from the snapshot stay in
        // their tables; active days below work the same way.
        val newIntroduced = snapshot.introducedIds - previous?.introducedIds.orEmpty()
        if (newIntroduced.isNotEmpty()) dao.insertIntroduced(newIntroduced.map { IntroducedItemEntity(it) })
        val newAssigned = snapshot.assignedIds - previous?.assignedIds.orEmpty()
        if (newAssigned.isNotEmpty()) dao.insertAssigned(newAssigned.map { AssignedItemEntity(it) })

        // A review with no baseline entry counts as changed; reviews missing from the snapshot are
        // not deleted.
        val changedReviews = snapshot.reviews.values.filter { review ->
            review != previous?.reviews?.get(review.itemId)
        }
        if (changedReviews.isNotEmpty()) dao.upsertReviews(changedReviews.map { it.toEntity() })

        val addedBookmarks = snapshot.bookmarks - previous?.bookmarks.orEmpty()
        // Bookmarks are the only set diffed in both directions, so removals are deleted.
        val removedBookmarks = previous?.bookmarks.orEmpty() - snapshot.bookmarks
        if (addedBookmarks.isNotEmpty()) dao.insertBookmarks(addedBookmarks.map { BookmarkEntity(it) })
        if (removedBookmarks.isNotEmpty()) dao.deleteBookmarks(removedBookmarks.toList())

        val newDays = snapshot.activeEpochDays - previous?.activeEpochDays.orEmpty()
        if (newDays.isNotEmpty()) dao.insertActiveDays(newDays.map { ActiveDayEntity(it) })

        // Session items are rewritten with their list index as position whenever the session
        // differs.
        if (snapshot.activeSession != previous?.activeSession) {
            dao.clearActiveSessionItems()
            snapshot.activeSession?.let { session ->
                dao.upsertActiveSessionItems(
                    session.itemIds.mapIndexed { index, itemId ->
                        ActiveSessionItemEntity(index, itemId)
                    },
                )
            }
        }
    }

    private fun newSeed(): Long = System.nanoTime() xor System.currentTimeMillis()
}
