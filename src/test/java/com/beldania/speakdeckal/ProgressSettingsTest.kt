/*
 * Drives the app through its progress screen under Robolectric. It seeds study data and quiz
 * attempts, checks the stats and weak-topic figures drawn from them, then changes each setting by
 * tapping its control and reads the stored settings back. openProgress is the shared entry: it
 * launches the app, waits for the home screen text and switches to the progress tab, and each test
 * calls resetApp first so it starts from known storage. The reminder part pairs the on-screen
 * switch with WorkManager's unique work, read through reminder and nextRun, while the other tests
 * check that back closes every overlay and that the theme repaints the background.
 */
package com.beldania.speakdeckal

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.beldania.speakdeckal.data.QuizAttemptRecord
import com.beldania.speakdeckal.data.ReminderScheduler
import com.beldania.speakdeckal.data.RoomStudyProgressStore
import com.beldania.speakdeckal.data.StudyDatabase
import com.beldania.speakdeckal.data.ThemeMode
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.domain.ReviewRecord
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ProgressSettingsTest {
    /**
     * createEmptyComposeRule starts no activity, so each test launches MainActivity itself and the
     * rule only queries whatever is on screen at that moment.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Waits for the home text before tapping the tab and for the deck text after it, because a tap
     * sent before the screen is composed would find no node and fail.
     */
    private fun openProgress(): ActivityScenario<MainActivity> {
        val scenario = launchApp()
        rule.waitForText("오늘의 학습")
        rule.onNodeWithText("진도").performClick()
        rule.waitForText("전체 덱")
        return scenario
    }

    @Test
    fun progressShowsStatsAndWeakTopicsAndSavesEachSetting() {
        resetApp()
        // Two reviewed items feed the stats below: w-hectic with five correct answers and a 30-day
        // interval, and w-refund with three misses and difficulty 8, which drives the weak-topic
        // risk.
        seedSnapshot { snapshot ->
            snapshot.copy(
                reviews = listOf(
                    ReviewRecord("w-hectic", repetitions = 5, intervalDays = 30, dueEpochDay = today + 30, correctCount = 5),
                    ReviewRecord("w-refund", repetitions = 0, intervalDays = 1, difficulty = 8.0, dueEpochDay = today + 1, incorrectCount = 3),
                ).associateBy { it.itemId },
                introducedIds = setOf("w-hectic", "w-refund"),
                activeEpochDays = setOf(today, today - 1, today - 3),
                completedSessions = 4,
                quizCorrect = 3,
                quizTotal = 4,
            )
        }
        val store = RoomStudyProgressStore(StudyDatabase.get(app))
        // Both attempts are saved on top of the loaded snapshot: the one from today is correct and
        // the one from ten days ago is wrong, so a 7-day window holds 1 of 1 and a 30-day window 1
        // of 2.
        await {
            val snapshot = store.load(today)
            store.saveQuizResult(snapshot, QuizAttemptRecord("w-hectic", "CLOZE", "hectic", true, today, 0))
            store.saveQuizResult(snapshot, QuizAttemptRecord("w-refund", "CLOZE", "x", false, today - 10, 0))
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openProgress()
        rule.onNodeWithText("2 / 20").assertExists()
        // From the seed, 75% is 3 of 4 lifetime answers, 2일 is the streak of today and yesterday
        // (today - 3 lies beyond the gap at today - 2), 4회 is the completed sessions, and 100% and
        // 50% are the 7- and 30-day shares of the two attempts saved above.
        listOf("2개", "1개", "2일", "4회", "75%", "100%", "50%").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("쇼핑·용무").assertExists()
        // The risk figure comes from w-refund's misses and high difficulty, and exactly two nodes
        // must carry it.
        assertEquals(2, rule.onAllNodesWithText("위험도 94").fetchSemanticsNodes().size)

        // performScrollTo brings each control into the visible area before the click; the accent
        // label can match more than one node, so the first match is taken.
        rule.onNodeWithText("다크").performScrollTo().performClick()
        rule.onAllNodesWithText("영국식 UK")[0].performScrollTo().performClick()
        // The slider is found by its SetProgress action and set straight to 1.25, the speech rate
        // asserted below.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(1.25f) }
        // Switch order follows the layout: the assertions show index 0 turns autoPlay on and index
        // 1 controls the reminder.
        val switches = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))
        switches[0].performScrollTo().performClick()
        rule.onNodeWithText("여행·교통").performScrollTo().performClick()
        rule.onNodeWithText("시험일").performTextInput("2027-05-20")
        // Saving is asynchronous, so the test waits until the last field entered, the exam date,
        // is stored before reading every setting in one call.
        rule.waitFor { settings().examDate == "2027-05-20" }
        val saved = settings()
        assertEquals(ThemeMode.DARK, saved.themeMode)
        assertEquals(VoiceAccent.UK, saved.voiceAccent)
        assertEquals(1.25f, saved.speechRate)
        assertTrue(saved.autoPlay)
        // Tapping a topic chip selects it, and the stored value is the topic id rather than the
        // label shown on the chip.
        assertEquals(setOf("travel_transport"), saved.preferredTopics)

        // The reminder is booked at the chosen time, moved by a time chip and cancelled when off.
        switches[1].performScrollTo().performClick()
        // Turning the switch on with no time chosen books the next run at 20:00; nextRun rounds to
        // the minute, so a run due a fraction of a second before 20:00 still compares equal.
        rule.waitFor { reminder()?.state == WorkInfo.State.ENQUEUED }
        assertEquals(LocalTime.of(20, 0), nextRun())
        // The time chip re-books the same reminder at the new time while the enabled flag stays
        // set.
        rule.onNodeWithText("08:00").performScrollTo().performClick()
        rule.waitFor { nextRun() == LocalTime.of(8, 0) }
        assertTrue(settings().reminderEnabled)
        switches[1].performScrollTo().performClick()
        rule.waitFor { reminder()?.state == WorkInfo.State.CANCELLED }
        rule.waitFor { !settings().reminderEnabled }
    }

    /**
     * Each overlay opened from the progress or home screen must close on back and return to the
     * screen below it.
     */
    @Test
    fun licenceScreenShowsCatalogLicenceAndBackClosesEachOverlay() {
        resetApp()
        val scenario = openProgress()
        // Back goes through the activity's OnBackPressedDispatcher, the same path the system back
        // button takes, and onActivity runs it on the main thread.
        val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        // The licence overlay is closed once with its close button and once with back, and both
        // must land on the progress list again.
        rule.onNodeWithText("콘텐츠 라이선스").performScrollTo().performClick()
        rule.waitForText("SpeakDeck AL 학습 콘텐츠 (앱 개발팀 작성)")
        rule.onNodeWithText("표현, 예문, 해설과 퀴즈는 이 앱을 위해 직접 작성했습니다.").assertExists()
        rule.onNodeWithText("닫기").performClick()
        rule.waitForText("전체 덱")
        rule.onNodeWithText("콘텐츠 라이선스").performScrollTo().performClick()
        rule.waitForText("닫기")
        back()
        rule.waitForText("전체 덱")

        // The view model is taken from the scenario so state can be read and quiz actions called
        // without going through the screen.
        val viewModel = scenario.viewModel()
        rule.onNodeWithText("오늘").performClick()
        rule.onNodeWithText("오늘 학습 시작").performClick()
        rule.onNodeWithTag("reveal_card").assertExists()
        back()
        rule.waitForText("오늘의 학습")
        // Back from a study card must clear the session in state, not only remove the card from
        // view.
        assertNull(viewModel.state.value.studySession)

        rule.onNodeWithText("5분 퀴즈로 기억 확인").performClick()
        rule.onNodeWithTag("quiz_screen").assertExists()
        back()
        rule.waitForText("오늘의 학습")

        val itemId = viewModel.state.value.dailyIds.first()
        // runOnIdle calls the view model on the main thread once Compose is idle; answering the
        // expected text, submitting and moving past the only question leads to the result screen.
        rule.runOnIdle {
            viewModel.startQuiz(listOf(itemId))
            viewModel.updateQuizAnswer(viewModel.state.value.quizSession!!.question.expectedAnswer)
            viewModel.submitQuiz()
            viewModel.nextQuiz()
        }
        rule.waitForText("홈으로")
        back()
        rule.waitForText("오늘의 학습")

        // The quizzed item is listed on the home screen, and its details are opened through the
        // view model rather than by tapping the row.
        rule.onNodeWithText(viewModel.state.value.itemById.getValue(itemId).expression).assertExists()
        rule.runOnIdle { viewModel.showDetails(itemId) }
        rule.waitForText("☆ 북마크")
        back()
        rule.waitForText("오늘의 학습")
        // Zero nodes with the bookmark text shows the detail overlay has been removed, not merely
        // covered.
        assertEquals(0, rule.onAllNodesWithText("☆ 북마크").fetchSemanticsNodes().size)
    }

    /**
     * NATIVE graphics mode makes Robolectric render real pixels, which backgroundBrightness needs
     * in order to read colours from the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeSettingSwitchesBetweenLightAndDark() {
        resetApp()
        await { app.settingsRepository.setTheme(ThemeMode.DARK) }
        val scenario = launchApp()
        rule.waitForText("오늘의 학습")
        // A dark theme stored before launch must draw a dark background; switching to light while
        // the app runs must repaint, so waitFor polls until the sample passes 0.7.
        assertTrue(backgroundBrightness(scenario) < 0.3f)
        await { app.settingsRepository.setTheme(ThemeMode.LIGHT) }
        rule.waitFor { backgroundBrightness(scenario) > 0.7f }
    }

    /**
     * Draws the decor view into an ARGB bitmap and averages one pixel's channels into 0..1: 765 is
     * 3 × 255, so white gives 1.0 and black 0.0. The sample sits 2 px inside the right edge at
     * half height.
     */
    private fun backgroundBrightness(scenario: ActivityScenario<MainActivity>): Float {
        var brightness = 0f
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val pixel = bitmap.getPixel(root.width - 2, root.height / 2)
            brightness = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 765f
        }
        return brightness
    }

    /**
     * Looks the reminder up by its unique work name and returns null if nothing was ever enqueued.
     */
    private fun reminder(): WorkInfo? =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(ReminderScheduler.WORK_NAME).get().firstOrNull()

    /**
     * Converts the next scheduled time to local clock time and rounds it to the nearest minute by
     * adding 30 s and dropping seconds, so 07:59:45 becomes 08:00.
     */
    private fun nextRun(): LocalTime? = reminder()?.let {
        Instant.ofEpochMilli(it.nextScheduleTimeMillis).atZone(ZoneId.systemDefault()).toLocalTime().plusSeconds(30).withSecond(0).withNano(0)
    }
}
