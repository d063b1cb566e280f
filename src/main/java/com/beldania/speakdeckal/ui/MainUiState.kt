/*
 * Holds one immutable snapshot of everything the main screen shows, and derives its lists from the
 * stored fields on each read. The view model replaces the whole value with copy on every change,
 * so the derived lists always follow the latest catalog, snapshot, day and filters. Daily, due and
 * explored lists all depend on currentEpochDay and on which ids the catalog still contains.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.domain.ContentCatalog
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.QuizScore
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.domain.StudyItem
import java.time.LocalDate

/**
 * currentEpochDay defaults to the system date when the value is built, and reload later overwrites
 * it with the injected day.
 */
data class MainUiState(
    val loading: Boolean = true,
    val settingsLoaded: Boolean = false,
    val errorMessage: String? = null,
    val catalog: ContentCatalog? = null,
    val snapshot: StudySnapshot? = null,
    val settings: UserSettings = UserSettings(),
    val selectedTab: MainTab = MainTab.TODAY,
    val searchQuery: String = "",
    val typeFilter: ContentType? = null,
    val topicFilter: String? = null,
    val cefrFilter: String? = null,
    val studySession: StudySession? = null,
    val detailItemId: String? = null,
    val quizSession: QuizSession? = null,
    val licensesVisible: Boolean = false,
    val quizSummary: QuizScore? = null,
    val currentEpochDay: Long = LocalDate.now().toEpochDay(),
) {
    val items: List<StudyItem>
        get() = catalog?.items.orEmpty()

    /**
     * Built once per instance, and copy creates a new one, so it never goes stale. NONE skips
     * locking, which only fits single-threaded reads.
     */
    val itemById: Map<String, StudyItem> by lazy(LazyThreadSafetyMode.NONE) {
        items.associateBy { it.id }
    }

    val todayEpochDay: Long
        get() = currentEpochDay

    /**
     * Empty when the stored deck belongs to another day, so an old deck is never shown as today's.
     */
    val dailyIds: List<String>
        get() = snapshot?.dailyDeck
            ?.takeIf { it.epochDay == todayEpochDay }
            ?.itemIds
            .orEmpty()

    /**
     * Due reviews that are not already in today's deck, ordered by due day, then difficulty, then
     * id. For example, a card due on day 3 comes before one due on day 5. Ids no longer in the
     * catalog are dropped after sorting.
     */
    val dueIds: List<String>
        get() {
            val daily = dailyIds.toSet()
            return snapshot?.reviews?.values.orEmpty()
                .asSequence()
                .filter { it.itemId !in daily && it.isDue(todayEpochDay) }
                .sortedWith(
                    compareBy<ReviewRecord>(
                        { it.dueEpochDay },
                        { it.difficulty },
                        { it.itemId },
                    ),
                )
                .map { it.itemId }
                .filter(itemById::containsKey)
                .toList()
        }

    /**
     * Counts deck cards whose last review is today, so rating a card in a session or in the
     * preview both raise it.
     */
    val completedDailyCount: Int
        get() = dailyIds.count { snapshot?.reviews?.get(it)?.lastReviewedEpochDay == todayEpochDay }

    /**
     * All active filters must match; a null filter or a blank query passes every item. The query
     * is trimmed and lowercased before the substring test.
     */
    val exploredItems: List<StudyItem>
        get() {
            val query = searchQuery.trim().lowercase()
            return items
                .asSequence()
                .filter { typeFilter == null || it.type == typeFilter }
                .filter { topicFilter == null || topicFilter in it.topics }
                .filter { cefrFilter == null || it.cefr.equals(cefrFilter, ignoreCase = true) }
                .filter { query.isBlank() || query in it.searchableText() }
                .toList()
        }
}
