/*
 * Robolectric Compose tests of the daily study screen against stored progress. They drive the UI,
 * read MainViewModel state from the launched scenario, and check the persisted snapshot through
 * storedSnapshot, using waitFor because saving happens after the UI updates. The last test builds
 * MainViewModel directly with a date supplier, so it can move to the next day without relaunching.
 */
package com.beldania.speakdeckal

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldania.speakdeckal.data.PersistedStudySession
import com.beldania.speakdeckal.domain.DailyDeck
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.ui.MainViewModel
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class TodaySessionTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun todayShowsDdayDeckAndPreviewTapRecordsGood() {
        // An exam date 12 days ahead is expected to appear in the header as D-12.
        resetApp(examDate = LocalDate.now().plusDays(12).toString())
        val viewModel = launchApp().viewModel()
        rule.waitForText("0 / 10 완료")
        rule.onNodeWithText("D-12").assertExists()
        val deck = viewModel.state.value.dailyIds
        assertEquals(10, deck.size)
        // After a reset nothing has been introduced yet, so each of the 10 deck cards carries the
        // NEW label.
        assertEquals(10, rule.onAllNodesWithText("NEW").fetchSemanticsNodes().size)

        val first = viewModel.state.value.itemById.getValue(deck.first())
        // Tapping an expression in the preview counts as a study, stored with lastRating 3, which
        // the test name calls Good.
        rule.onNodeWithText(first.expression).performClick()
        rule.waitForText("1 / 10 완료")
        rule.onNodeWithText("완료").assertExists()
        rule.waitFor { storedSnapshot().reviews[first.id]?.lastRating == 3 }
        // The deck is kept for the day.
        assertEquals(DailyDeck(today, deck), storedSnapshot().dailyDeck)
    }

    @Test
    fun dailySessionResumesAfterRestartAndCountsWhenFinished() {
        resetApp()
        val scenario = launchApp()
        rule.waitForText("0 / 10 완료")
        rule.onNodeWithText("오늘 학습 시작").performClick()
        rule.waitForText("1 / 10")
        rule.onNodeWithTag("reveal_card").performClick()
        rule.onNodeWithTag("rate_good").performClick()
        rule.waitForText("2 / 10")
        // The test waits until index 1 is saved before closing, so that the relaunch resumes at
        // card 2 rather than at an older state.
        rule.waitFor { storedSnapshot().activeSession?.index == 1 }

        scenario.close()
        launchApp()
        rule.waitForText("2 / 10")
        // One card was rated before the restart and nine more follow, which finishes all 10.
        repeat(9) {
            rule.onNodeWithTag("reveal_card").performClick()
            rule.onNodeWithTag("rate_easy").performClick()
            rule.waitForIdle()
        }
        rule.waitForText("10 / 10 완료")
        // Once finished, the session counter reaches 1, the active session is cleared and all 10
        // cards count as introduced.
        rule.waitFor { storedSnapshot().completedSessions == 1 }
        val stored = storedSnapshot()
        assertNull(stored.activeSession)
        assertEquals(10, stored.introducedIds.size)
    }

    @Test
    fun dueReviewSessionRatesEachDueCard() {
        resetApp()
        val scenario = launchApp()
        rule.waitForText("0 / 10 완료")
        val state = scenario.viewModel().state.value
        // Only cards outside today's deck are taken, so the seeded reviews do not overlap the new
        // cards; the ids are read before the scenario closes.
        val learned = state.items.map { it.id }.filterNot { it in state.dailyIds }.take(2)
        scenario.close()
        // Seeded while the app is closed; dueEpochDay = today makes both cards due, so the
        // relaunch shows a count of two.
        seedSnapshot { snapshot ->
            snapshot.copy(reviews = learned.associateWith { ReviewRecord(it, repetitions = 1, intervalDays = 4, dueEpochDay = today) })
        }
        launchApp()
        rule.waitForText("2개")
        rule.onNodeWithText("복습 시작").performClick()
        rule.waitForText("1 / 2")
        rule.onNodeWithText("복습").assertExists()
        // Rating each due card once brings the due count to zero and moves each record's due day
        // past today.
        repeat(2) {
            rule.onNodeWithTag("reveal_card").performClick()
            rule.onNodeWithTag("rate_hard").performClick()
            rule.waitForIdle()
        }
        rule.waitForText("0개")
        rule.waitFor { learned.all { (storedSnapshot().reviews.getValue(it).dueEpochDay) > today } }
    }

    @Test
    fun newDayReplacesDeckAndDropsSessionOnResume() {
        resetApp()
        var day = today
        // The deck is dated yesterday and has a session open on it, so loading must replace the
        // deck with 10 new cards and drop the session.
        seedSnapshot { it.copy(dailyDeck = DailyDeck(day - 1, listOf("w-commute")), activeSession = PersistedStudySession("NEW_CARDS", listOf("w-commute"), 0, false)) }
        // The last argument reads the local var day, so incrementing day changes the date the view
        // model sees.
        val viewModel = MainViewModel(app.contentRepository, app.progressStore, app.settingsRepository) { day }
        idleUntil { viewModel.state.value.snapshot != null }
        val first = viewModel.state.value.dailyIds
        assertEquals(10, first.size)
        assertNull(viewModel.state.value.studySession)

        day += 1
        // After the date moves on, refreshForDate must build a new 10-card deck sharing no card
        // with the previous day's deck, and the test waits until that deck is stored for the new
        // day.
        viewModel.refreshForDate()
        idleUntil { viewModel.state.value.snapshot?.dailyDeck?.epochDay == day }
        val second = viewModel.state.value.snapshot!!.dailyDeck!!.itemIds
        assertEquals(10, second.size)
        assertTrue(second.none { it in first })
        idleUntil { storedSnapshot(day).dailyDeck?.itemIds == second }
    }
}
