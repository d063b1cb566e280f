/*
 * Robolectric UI tests of the Explore tab and an item's details, driving MainActivity against the
 * bundled content. Each test clears settings and progress with resetApp, may seed stored data,
 * then opens Explore and waits for the full result count before searching; openDetails narrows the
 * list to one hit and opens it. Checks cover the screen texts as well as what reached the
 * database, the settings store and the text-to-speech shadow.
 */
package com.beldania.speakdeckal

import android.Manifest
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldania.speakdeckal.data.VoiceAccent
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The tall screen lets more rows be composed at once, and performScrollTo reaches the rest.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ExploreDetailsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun openExplore() {
        launchApp()
        rule.waitForText("오늘의 학습")
        rule.onNodeWithText("탐색").performClick()
        // The unfiltered list shows 20 results; waiting for that count confirms the content has
        // loaded before searching.
        rule.waitForText("검색 결과 20개")
    }

    private fun openDetails(query: String) {
        rule.onNodeWithTag("explore_search").performTextInput(query)
        rule.waitForText("검색 결과 1개")
        // Index 1 clicks the second node carrying the query text; the first match is taken to be
        // the search field holding the query.
        rule.onAllNodesWithText(query)[1].performClick()
    }

    @Test
    fun exploreSearchesFiltersAndMarksBookmarks() {
        resetApp()
        // Seeded before launch so the app reads the bookmark from storage rather than from a
        // click.
        seedSnapshot { it.copy(bookmarks = setOf("w-commute")) }
        openExplore()
        rule.onNodeWithTag("explore_search").performTextInput("통근")
        rule.waitForText("검색 결과 1개")
        // The matching row must carry both the word and the filled star.
        rule.onNode(hasText("commute") and hasText("★")).assertExists()
        rule.onNodeWithTag("explore_search").performTextClearance()

        // Each wait on a result count confirms the previous chip click took effect before the next
        // chip is clicked.
        rule.onAllNodesWithText("구동사")[0].performScrollTo().performClick()
        rule.waitForText("검색 결과 3개")
        rule.onAllNodesWithText("구동사")[0].performScrollTo().performClick()
        rule.onAllNodesWithText("A2")[0].performScrollTo().performClick()
        rule.waitForText("검색 결과 5개")
        rule.onAllNodesWithText("건강·웰니스")[0].performScrollTo().performClick()
        rule.waitForText("검색 결과 1개")
        rule.onNodeWithText("catch a cold").performClick()
        rule.waitForText("감기에 걸리다")
    }

    @Test
    fun detailsBookmarkAccentExamplesAndSpeakingPractice() {
        resetApp()
        // Granting RECORD_AUDIO first lets the recording button start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openExplore()
        openDetails("forecast")
        rule.waitForText("/ˈfɔːrkæst/ · US")
        rule.onNodeWithText("☆ 북마크").performClick()
        rule.waitForText("★ 저장됨")
        // Checks the bookmark reached the database, not just the button label.
        rule.waitFor { "w-forecast" in storedSnapshot().bookmarks }

        rule.onNodeWithText("UK").performClick()
        rule.waitForText("/ˈfɔːkɑːst/ · UK")
        // Switching the accent must also be saved in the settings store.
        assertEquals(VoiceAccent.UK, settings().voiceAccent)
        rule.onNodeWithText("헷갈리기 쉬운 표현").assertExists()
        rule.onNodeWithText("report — ", substring = true).assertExists()

        // With autoAdvance off the test moves the clock itself: 3.5 s in, the label shows 3 of 60
        // seconds, and a further 60 s passes the 60-second limit, after which the start label
        // returns.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("녹음 시작").performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.waitForText("녹음 중", substring = true)
        rule.mainClock.advanceTimeBy(3_500)
        rule.waitForText("녹음 중 · 3초 / 60초")
        rule.mainClock.advanceTimeBy(60_000)
        rule.waitForText("녹음 시작")
        assertTrue(rule.onAllNodesWithText("녹음 중", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun speechAsksForVoiceDataThenSpeaksWithAccent() {
        resetApp()
        openExplore()
        openDetails("forecast")
        rule.waitForText("US 발음 듣기")
        rule.onNodeWithText("US 발음 듣기").performClick()
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The test fires onInit with SUCCESS itself; with no locale made available yet, the app
        // answers by offering the voice-data install.
        rule.runOnIdle { shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS) }
        rule.waitForText("발음 엔진 설치")
        rule.onNodeWithText("현재 음성 엔진이 선택한 영어 발음을 지원하지 않습니다.").assertExists()
        rule.onNodeWithText("설정 열기").performClick()
        // The settings button must start the TTS data-install activity, after which the prompt
        // closes.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(app).nextStartedActivity.action)
        rule.waitFor { rule.onAllNodesWithText("발음 엔진 설치").fetchSemanticsNodes().isEmpty() }

        // Making US available lets the next tap speak the word with the US locale on the same
        // engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        rule.onNodeWithText("US 발음 듣기").performClick()
        rule.runOnIdle { assertEquals("forecast", shadowOf(engine).lastSpokenText) }
        assertEquals(Locale.US, shadowOf(engine).currentLanguage)
        // The second play button speaks an example sentence, whose text is what the engine last
        // received.
        rule.onAllNodesWithText("▶")[1].performClick()
        rule.runOnIdle { assertEquals("The forecast says it will rain tomorrow.", shadowOf(engine).lastSpokenText) }
    }
}
