/*
 * Robolectric Compose tests of the app's start path, each starting from resetApp with onboarded =
 * false. One routes content loading through a switchable context that reports the assets as
 * missing, checks the error screen, then clears the flag and retries until onboarding appears. The
 * other fills the onboarding form, checks that a malformed date keeps the start button disabled,
 * reads the saved settings back, and relaunches to confirm onboarding is skipped.
 */
package com.beldania.speakdeckal

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldania.speakdeckal.data.VoiceAccent
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class StartupOnboardingTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun missingContentShowsErrorScreenAndRetryLoads() {
        resetApp(onboarded = false)
        val context = SwitchableAssetsContext(app)
        // Installed before launchApp so that the first content load already goes through the
        // switchable context.
        useContentContext(context)
        launchApp()
        rule.waitForText("콘텐츠를 열지 못했어요")
        rule.onNodeWithText("학습 콘텐츠를 찾을 수 없습니다", substring = true).assertExists()

        // Clearing the flag before the retry click lets the reload succeed and reach the
        // onboarding screen.
        context.missing = false
        rule.onNodeWithText("다시 시도").performClick()
        rule.waitForText("첫 학습 시작하기")
    }

    @Test
    fun onboardingValidatesDateSavesSettingsAndIsSkippedLater() {
        resetApp(onboarded = false)
        val scenario = launchApp()
        rule.waitForText("첫 학습 시작하기")
        rule.onNodeWithText("영국식 UK").performClick()
        rule.onNodeWithText("직장").performClick()
        val date = rule.onNodeWithText("시험일")
        // Month 13 and day 40 make this an invalid date, so the start button must stay disabled;
        // performScrollTo brings the button on screen before the check.
        date.performTextInput("2027-13-40")
        rule.onNodeWithTag("onboarding_start").performScrollTo().assertIsNotEnabled()
        // performTextInput adds to the existing text, so the field is cleared before the valid
        // date is typed.
        date.performTextClearance()
        date.performTextInput("2027-03-02")
        rule.onNodeWithTag("onboarding_start").assertIsEnabled().performClick()
        rule.waitForText("오늘의 학습")

        // The flow may emit before the save lands, so first { onboardingCompleted } waits for the
        // stored result; the chosen topic chip is stored as the key "work".
        val settings = await { app.settingsRepository.settings.first { it.onboardingCompleted } }
        assertEquals(VoiceAccent.UK, settings.voiceAccent)
        assertEquals("2027-03-02", settings.examDate)
        assertEquals(setOf("work"), settings.preferredTopics)

        // Relaunching tests the stored onboarding flag: no node may carry the onboarding title any
        // more.
        scenario.close()
        launchApp()
        rule.waitForText("오늘의 학습")
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("첫 학습 시작하기")).fetchSemanticsNodes().isEmpty())
    }
}
