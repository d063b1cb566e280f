/*
 * Owns the main screen's state and turns every user action into a new MainUiState plus, where
 * progress changes, a saved StudySnapshot. reload loads the catalog, settings and stored progress,
 * plans a deck when the stored one is not for today, and restores any unfinished study session.
 * Study and quiz actions schedule reviews through ReviewScheduler, update the snapshot in state
 * first, and then save it in the background under one mutex. A quiz runs through its item list,
 * then repeats rounds over the retry queue until that queue is empty, and then produces a summary.
 */
package com.beldania.speakdeckal.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beldania.speakdeckal.data.ContentRepository
import com.beldania.speakdeckal.data.PersistedStudySession
import com.beldania.speakdeckal.data.QuizAttemptRecord
import com.beldania.speakdeckal.data.StudyProgressStore
import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.data.ThemeMode
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.UserSettingsStore
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.domain.AnswerEvaluator
import com.beldania.speakdeckal.domain.ContentCatalog
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.DailyDeckPlanner
import com.beldania.speakdeckal.domain.OrderingToken
import com.beldania.speakdeckal.domain.QuizFactory
import com.beldania.speakdeckal.domain.QuizRetryQueue
import com.beldania.speakdeckal.domain.QuizScoring
import com.beldania.speakdeckal.domain.ReviewRating
import com.beldania.speakdeckal.domain.ReviewScheduler
import com.beldania.speakdeckal.domain.StudyItem
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The mode is stored by enum name and read back with valueOf, so renaming a SessionMode constant
 * makes saved sessions in that mode restore as null.
 */
private fun StudySession.toPersisted(): PersistedStudySession =
    PersistedStudySession(
        mode = mode.name,
        itemIds = itemIds,
        index = index,
        revealed = revealed,
    )

/**
 * Drops ids missing from validIds. Returns null if none remain or the mode name is unknown. The
 * index moves back by the dropped ids before it, so it stays on the same card, and is clamped, so
 * 4 becomes 1 when two ids remain.
 */
private fun PersistedStudySession.toUiSession(validIds: Set<String>): StudySession? {
    val restoredIds = itemIds.filter { it in validIds }
    if (restoredIds.isEmpty()) return null
    val restoredMode = runCatching { SessionMode.valueOf(mode) }.getOrNull() ?: return null
    return StudySession(
        mode = restoredMode,
        itemIds = restoredIds,
        index = (index - itemIds.take(index).count { it !in validIds }).coerceIn(0, restoredIds.lastIndex),
        revealed = revealed,
    )
}

/**
 * todayProvider supplies the epoch day for every deck, review and attempt, so it can be replaced
 * with a fixed day.
 */
class MainViewModel(
    private val contentRepository: ContentRepository,
    private val progressStore: StudyProgressStore,
    private val settingsRepository: UserSettingsStore,
    private val todayProvider: () -> Long = { LocalDate.now().toEpochDay() },
) : ViewModel() {
    private val _state = MutableStateFlow(MainUiState())
    val state: StateFlow<MainUiState> = _state.asStateFlow()
    // Shared by persist and persistQuiz so that writes to the progress store never overlap.
    private val saveMutex = Mutex()

    // The settings collector runs for the view model's whole life and is the only path by which
    // settings changes reach state; the setters below rely on it.
    init {
        viewModelScope.launch {
            settingsRepository.settings.collect { settings ->
                _state.update { it.copy(settings = settings, settingsLoaded = true) }
            }
        }
        reload()
    }

    // Sets loading, then loads the catalog, the settings and today's progress. It plans the deck
    // if needed, restores the saved session against current catalog ids and saves the result. Any
    // exception in these steps ends loading with the failure's message or the fixed Korean
    // fallback.
    fun reload() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, errorMessage = null) }
            runCatching {
                val catalog = contentRepository.load()
                // Reads the settings once here instead of waiting for the init collector, so deck
                // planning has preferred topics on the first load.
                val loadedSettings = settingsRepository.settings.first()
                val loadedSnapshot = progressStore.load(todayProvider())
                catalog to ensureDailyDeck(catalog, loadedSnapshot, loadedSettings)
            }.onSuccess { (catalog, snapshot) ->
                _state.update {
                    it.copy(
                        loading = false,
                        catalog = catalog,
                        snapshot = snapshot,
                        studySession = snapshot.activeSession?.toUiSession(catalog.items.map(StudyItem::id).toSet()),
                        currentEpochDay = todayProvider(),
                    )
                }
                // Saves at once, because ensureDailyDeck may have produced a new deck and
                // assignedIds that exist only in memory.
                persist(snapshot)
            }.onFailure { failure ->
                _state.update { it.copy(loading = false, errorMessage = failure.message ?: "콘텐츠를 불러오지 못했습니다.") }
            }
        }
    }

    // Does nothing before the first successful load or while the deck is still today's; after the
    // day changes it runs a full reload.
    fun refreshForDate() {
        val snapshot = _state.value.snapshot ?: return
        if (snapshot.dailyDeck?.epochDay == todayProvider()) return
        reload()
    }

    // Keeps today's deck as it is. Otherwise it plans one, passing assignedIds as introducedIds
    // and the first element of each weakTopics pair. It then appends the deck's ids to
    // assignedIds, so the next plan receives them as well.
    private fun ensureDailyDeck(
        catalog: ContentCatalog,
        snapshot: StudySnapshot,
        settings: UserSettings,
    ): StudySnapshot {
        val today = todayProvider()
        if (snapshot.dailyDeck?.epochDay == today) return snapshot
        val deck = DailyDeckPlanner.plan(
            allItems = catalog.items,
            introducedIds = snapshot.assignedIds,
            epochDay = today,
            installationSeed = snapshot.installationSeed,
            weakTopics = weakTopics(catalog.items, snapshot.reviews).map { it.first },
            preferredTopics = settings.preferredTopics,
        )
        // A new day's deck drops any session left over from before.
        return snapshot.copy(
            dailyDeck = deck,
            assignedIds = snapshot.assignedIds + deck.itemIds,
            activeSession = null,
        )
    }

    // Also clears the detail view, the quiz and its summary, so none of them carry over to another
    // tab.
    fun selectTab(tab: MainTab) {
        _state.update { it.copy(selectedTab = tab, detailItemId = null, quizSession = null, quizSummary = null) }
    }

    // Like the setters below, this only launches a store write and returns its Job; state changes
    // arrive through the collector started in init.
    fun completeOnboarding(accent: VoiceAccent, examDate: String, preferredTopics: Set<String>) = viewModelScope.launch {
        settingsRepository.completeOnboarding(accent, examDate, preferredTopics)
    }

    fun setTheme(themeMode: ThemeMode) = viewModelScope.launch {
        settingsRepository.setTheme(themeMode)
    }

    fun setAccent(accent: VoiceAccent) = viewModelScope.launch {
        settingsRepository.setAccent(accent)
    }

    fun setSpeechRate(rate: Float) = viewModelScope.launch {
        settingsRepository.setSpeechRate(rate)
    }

    fun setAutoPlay(enabled: Boolean) = viewModelScope.launch {
        settingsRepository.setAutoPlay(enabled)
    }

    fun setExamDate(date: String) = viewModelScope.launch {
        settingsRepository.setExamDate(date)
    }

    fun setPreferredTopics(topics: Set<String>) = viewModelScope.launch {
        settingsRepository.setPreferredTopics(topics)
    }

    fun setReminder(enabled: Boolean, hour: Int, minute: Int) = viewModelScope.launch {
        settingsRepository.setReminder(enabled, hour, minute)
    }

    // Leaves out deck cards already reviewed today. For example, a deck of a, b and c with a rated
    // today starts a session of b and c. Nothing starts when every card is done.
    fun startDailySession() {
        val current = _state.value
        val itemIds = current.dailyIds.filter { id ->
            current.snapshot?.reviews?.get(id)?.lastReviewedEpochDay != todayProvider()
        }
        if (itemIds.isNotEmpty()) {
            setStudySession(StudySession(SessionMode.NEW_CARDS, itemIds))
        }
    }

    // dueIds already leaves out today's deck and any ids missing from the catalog.
    fun startReviewSession() {
        val itemIds = _state.value.dueIds
        if (itemIds.isNotEmpty()) {
            setStudySession(StudySession(SessionMode.DUE_REVIEWS, itemIds))
        }
    }

    fun revealStudyCard() {
        val session = _state.value.studySession ?: return
        setStudySession(session.copy(revealed = true))
    }

    // Does nothing until the card is revealed. Rating schedules the card and moves to the next one
    // with the answer hidden. With 3 cards at index 2, nextIndex 3 reaches the size, so the
    // session ends, completedSessions rises by one and no session is saved. Otherwise the saved
    // session points at the next card, so a restore resumes there.
    fun rateStudyCard(rating: ReviewRating) {
        val current = _state.value
        val session = current.studySession ?: return
        if (!session.revealed) return
        val itemId = session.currentId ?: return
        val snapshot = current.snapshot ?: return
        val today = todayProvider()
        val updatedReview = ReviewScheduler.schedule(snapshot.reviews[itemId], itemId, rating, today)
        val nextIndex = session.index + 1
        val complete = nextIndex >= session.itemIds.size
        val updatedSnapshot = snapshot.copy(
            introducedIds = snapshot.introducedIds + itemId,
            reviews = snapshot.reviews + (itemId to updatedReview),
            completedSessions = snapshot.completedSessions + if (complete) 1 else 0,
            activeEpochDays = snapshot.activeEpochDays + today,
            activeSession = if (complete) null else session.copy(index = nextIndex, revealed = false).toPersisted(),
        )
        _state.update {
            it.copy(
                snapshot = updatedSnapshot,
                studySession = if (complete) null else session.copy(index = nextIndex, revealed = false),
            )
        }
        persist(updatedSnapshot)
    }

    /**
     * Records a rating for one card outside a session, as a tap in today's preview list does.
     */
    fun markReviewed(itemId: String, rating: ReviewRating) {
        val snapshot = _state.value.snapshot ?: return
        val today = todayProvider()
        val updated = snapshot.copy(
            introducedIds = snapshot.introducedIds + itemId,
            reviews = snapshot.reviews + (itemId to ReviewScheduler.schedule(snapshot.reviews[itemId], itemId, rating, today)),
            activeEpochDays = snapshot.activeEpochDays + today,
        )
        _state.update { it.copy(snapshot = updated) }
        persist(updated)
    }

    fun closeStudySession() {
        setStudySession(null)
    }

    fun showDetails(itemId: String) {
        _state.update { it.copy(detailItemId = itemId) }
    }

    fun closeDetails() {
        _state.update { it.copy(detailItemId = null) }
    }

    fun showLicenses() {
        _state.update { it.copy(licensesVisible = true) }
    }

    fun closeLicenses() {
        _state.update { it.copy(licensesVisible = false) }
    }

    // Adds the id when absent and removes it when present; the new set is saved right away.
    fun toggleBookmark(itemId: String) {
        val snapshot = _state.value.snapshot ?: return
        val bookmarks = if (itemId in snapshot.bookmarks) snapshot.bookmarks - itemId else snapshot.bookmarks + itemId
        val updated = snapshot.copy(bookmarks = bookmarks)
        _state.update { it.copy(snapshot = updated) }
        persist(updated)
    }

    fun updateSearch(query: String) {
        _state.update { it.copy(searchQuery = query) }
    }

    // A null argument clears the filter; exploredItems applies it on the next read.
    fun setTypeFilter(type: ContentType?) {
        _state.update { it.copy(typeFilter = type) }
    }

    fun setTopicFilter(topic: String?) {
        _state.update { it.copy(topicFilter = topic) }
    }

    fun setCefrFilter(cefr: String?) {
        _state.update { it.copy(cefrFilter = cefr) }
    }

    // Defaults to the introduced ids in the set's iteration order. It drops unknown ids and
    // duplicates and keeps at most the first 20, so 25 introduced ids give a 20-item quiz. Any
    // earlier summary is cleared.
    fun startQuiz(itemIds: List<String>? = null) {
        val current = _state.value
        val availableIds = (itemIds ?: current.snapshot?.introducedIds?.toList().orEmpty())
            .filter(current.itemById::containsKey)
            .distinct()
            .take(20)
        if (availableIds.isEmpty()) return
        val item = current.itemById.getValue(availableIds.first())
        _state.update {
            it.copy(
                quizSession = QuizSession(availableIds, 0, QuizFactory.create(item, current.items, 0)),
                quizSummary = null,
            )
        }
    }

    // Edits are ignored once a result exists, so the graded answer stays as it was evaluated.
    fun updateQuizAnswer(answer: String) {
        _state.update { state ->
            val session = state.quizSession
            state.copy(quizSession = if (session != null && session.result == null) {
                session.copy(answer = answer)
            } else session)
        }
    }

    fun selectOrderingToken(token: OrderingToken) {
        _state.update { state ->
            val session = state.quizSession
            if (session == null || session.result != null) return@update state
            val selected = if (session.orderingAnswer.any { it.id == token.id }) {
                session.orderingAnswer.filterNot { it.id == token.id }
            } else session.orderingAnswer + token
            state.copy(quizSession = session.copy(
                orderingAnswer = selected,
                answer = selected.joinToString(" ") { it.text },
            ))
        }
    }

    fun submitQuiz() {
        val current = _state.value
        val session = current.quizSession ?: return
        // A result already present means this question was graded, so repeat submits and blank
        // answers are ignored.
        if (session.result != null || session.answer.isBlank()) return
        val result = AnswerEvaluator.evaluate(session.question, session.answer)
        val snapshot = current.snapshot ?: return
        // A correct answer schedules the card as GOOD and a wrong one as AGAIN, so quizzes feed
        // the same review schedule as study cards.
        val review = ReviewScheduler.schedule(
            snapshot.reviews[session.currentId],
            session.currentId,
            if (result.correct) ReviewRating.GOOD else ReviewRating.AGAIN,
            todayProvider(),
        )
        // Every pair of counters grows by one attempt and by one correct answer only when the
        // answer is right.
        val updatedSnapshot = snapshot.copy(
            introducedIds = snapshot.introducedIds + session.currentId,
            reviews = snapshot.reviews + (session.currentId to review),
            quizCorrect = snapshot.quizCorrect + if (result.correct) 1 else 0,
            quizTotal = snapshot.quizTotal + 1,
            quizCorrect7Days = snapshot.quizCorrect7Days + if (result.correct) 1 else 0,
            quizTotal7Days = snapshot.quizTotal7Days + 1,
            quizCorrect30Days = snapshot.quizCorrect30Days + if (result.correct) 1 else 0,
            quizTotal30Days = snapshot.quizTotal30Days + 1,
            activeEpochDays = snapshot.activeEpochDays + todayProvider(),
        )
        val retryQueue = QuizRetryQueue.afterAnswer(session.retryItemIds, session.currentId, result.correct)
        // attemptedItemIds survives retry rounds, so an item answered wrongly and then correctly
        // later adds to correctAnswers but not to firstTryCorrect.
        _state.update { it.copy(snapshot = updatedSnapshot, quizSession = session.copy(
            result = result,
            retryItemIds = retryQueue,
            attempts = session.attempts + 1,
            correctAnswers = session.correctAnswers + if (result.correct) 1 else 0,
            firstTryCorrect = session.firstTryCorrect + if (
                result.correct && session.currentId !in session.attemptedItemIds
            ) 1 else 0,
            attemptedItemIds = session.attemptedItemIds + session.currentId,
        )) }
        // Saves the attempt with the question kind's name and the wall-clock time, alongside the
        // latest snapshot.
        persistQuiz(
            updatedSnapshot,
            QuizAttemptRecord(
                itemId = session.currentId,
                quizKind = session.question.kind.name,
                answer = session.answer,
                correct = result.correct,
                epochDay = todayProvider(),
                attemptedAtMillis = System.currentTimeMillis(),
            ),
        )
    }

    // Moves to the next item in the current round. After the last item it either ends the quiz
    // with a summary or starts a retry round. It returns silently if the next item is gone from
    // the catalog.
    fun nextQuiz() {
        val current = _state.value
        val session = current.quizSession ?: return
        val nextIndex = session.index + 1
        if (nextIndex >= session.itemIds.size) {
            if (session.retryItemIds.isEmpty()) {
                _state.update {
                    it.copy(
                        quizSession = null,
                        quizSummary = QuizScoring.calculate(
                            session.correctAnswers,
                            session.attempts,
                            session.firstTryCorrect,
                        ),
                    )
                }
                return
            }
            // Another round over the items that were answered wrongly.
            val retryIds = session.retryItemIds.distinct()
            val nextItem = current.itemById[retryIds.first()] ?: return
            _state.update { it.copy(quizSession = QuizSession(
                itemIds = retryIds,
                index = 0,
                question = QuizFactory.create(nextItem, current.items, session.attempts + 1),
                attempts = session.attempts,
                correctAnswers = session.correctAnswers,
                firstTryCorrect = session.firstTryCorrect,
                attemptedItemIds = session.attemptedItemIds,
            ))}
            return
        }
        // Retry ids are copied forward so that wrong answers from the whole round reach its end.
        val nextItem = current.itemById[session.itemIds[nextIndex]] ?: return
        _state.update {
            it.copy(quizSession = QuizSession(
                itemIds = session.itemIds,
                index = nextIndex,
                question = QuizFactory.create(nextItem, current.items, nextIndex),
                retryItemIds = session.retryItemIds,
                attempts = session.attempts,
                correctAnswers = session.correctAnswers,
                firstTryCorrect = session.firstTryCorrect,
                attemptedItemIds = session.attemptedItemIds,
            ))
        }
    }

    // Ends the quiz without a summary; progress already saved by submitQuiz stays.
    fun closeQuiz() {
        _state.update { it.copy(quizSession = null) }
    }

    fun closeQuizSummary() {
        _state.update { it.copy(quizSummary = null) }
    }

    // Saves the latest snapshot in state, falling back to the one passed in.
    private fun persist(snapshot: StudySnapshot) {
        viewModelScope.launch {
            saveMutex.withLock {
                progressStore.save(_state.value.snapshot ?: snapshot)
            }
        }
    }

    // Mirrors the session into snapshot.activeSession so that reload can restore it, and null
    // clears both. This does nothing before the snapshot loads.
    private fun setStudySession(session: StudySession?) {
        val snapshot = _state.value.snapshot ?: return
        val updated = snapshot.copy(activeSession = session?.toPersisted())
        _state.update { it.copy(snapshot = updated, studySession = session) }
        persist(updated)
    }

    private fun persistQuiz(snapshot: StudySnapshot, attempt: QuizAttemptRecord) {
        viewModelScope.launch {
            saveMutex.withLock {
                progressStore.saveQuizResult(_state.value.snapshot ?: snapshot, attempt)
            }
        }
    }

    // Builds the view model with the default todayProvider, which uses the system date.
    class Factory(
        private val contentRepository: ContentRepository,
        private val progressStore: StudyProgressStore,
        private val settingsRepository: UserSettingsStore,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because a MainViewModel is returned whatever modelClass is asked
         * for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MainViewModel(contentRepository, progressStore, settingsRepository) as T
    }
}
