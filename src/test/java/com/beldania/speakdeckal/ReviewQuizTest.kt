/*
 * Runs the review tab and the quiz end to end on a launched app. The review test seeds three
 * reviewed items and checks each row's status label and the detail overlay they open. The quiz
 * test answers every question through the screen, using the view model only to read the current
 * question, then checks the result figures and the stored attempt counts. answer is shared by the
 * quiz loop and chooses the input method by quiz kind.
 */
package com.beldania.speakdeckal

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldania.speakdeckal.domain.QuizKind
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ReviewQuizTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun reviewTabListsLearnedRecordsWithStatusAndOpensDetails() {
        resetApp()
        seedSnapshot { snapshot ->
            snapshot.copy(
                reviews = listOf(
                    ReviewRecord("w-hectic", repetitions = 5, intervalDays = 30, dueEpochDay = today + 30),
                    ReviewRecord("w-cozy", repetitions = 2, intervalDays = 8, dueEpochDay = today + 8),
                    ReviewRecord("w-forecast", repetitions = 1, intervalDays = 4, dueEpochDay = today - 1),
                ).associateBy { it.itemId },
                assignedIds = setOf("w-hectic", "w-cozy", "w-forecast"),
            )
        }
        launchApp()
        rule.waitForText("오늘의 학습")
        rule.onNodeWithText("복습").performClick()
        rule.waitForText("1개")
        // Rows are matched on both texts so each label is tied to its item: due yesterday shows
        // the today label, an 8-day interval shows that interval, and w-hectic at 30 days shows
        // the long-term label.
        rule.onNode(hasText("forecast") and hasText("오늘")).assertExists()
        rule.onNode(hasText("cozy") and hasText("8일 간격")).assertExists()
        rule.onNode(hasText("hectic") and hasText("장기 기억")).assertExists()
        rule.onNodeWithText("hectic").performClick()
        rule.waitForText("☆ 북마크")
        rule.onNodeWithText("정신없이 바쁜").assertExists()
    }

    @Test
    fun quizGradesRetriesMissesAndStoresAttempts() {
        resetApp()
        val viewModel = launchApp().viewModel()
        rule.waitForText("0 / 10 완료")
        rule.onNodeWithText("5분 퀴즈로 기억 확인").performClick()
        rule.waitForText("1 / 10")

        // The first question is missed on purpose and queued for the end of the session, giving 11
        // attempts for 10 questions.
        answer(viewModel, correct = false)
        rule.waitForText("한 번 더 꺼내 볼까요?")
        rule.onNodeWithText("세션 마지막에 다시 풀기").performClick()
        // Loops until the session closes; the button reads 결과 보기 only on the last question and 다음
        // 문제 otherwise.
        while (viewModel.state.value.quizSession != null) {
            answer(viewModel, correct = true)
            rule.waitForText("정답이에요")
            val last = rule.onAllNodesWithText("결과 보기").fetchSemanticsNodes().isNotEmpty()
            rule.onNodeWithText(if (last) "결과 보기" else "다음 문제").performClick()
            rule.waitForIdle()
        }
        // 10 of 11 shows as 90%, and +145 XP matches QuizScoring.calculate(10, 11, 9) in
        // RulesTest.
        rule.waitForText("90%")
        rule.onNodeWithText("정답 10 / 시도 11").assertExists()
        rule.onNodeWithText("+145 XP").assertExists()
        // Attempts are stored asynchronously, so the test waits for all 11 to be counted before
        // reading the snapshot.
        rule.waitFor { storedSnapshot().quizTotal7Days == 11 }
        val stored = storedSnapshot()
        assertEquals(10, stored.quizCorrect7Days)
        assertEquals(11, stored.quizTotal30Days)
        assertEquals(90, stored.accuracyPercent())
        rule.onNodeWithText("홈으로").performClick()
        rule.waitForText("오늘의 학습")
    }

    /** Answers the current question through the screen, as a learner would. */
    private fun answer(viewModel: MainViewModel, correct: Boolean) {
        val question = viewModel.state.value.quizSession!!.question
        when (question.kind) {
            // For a wrong choice the first option that differs from the expected answer is tapped.
            QuizKind.MULTIPLE_CHOICE, QuizKind.LISTENING, QuizKind.FUNCTIONAL_SELECTION ->
                rule.onNodeWithText(if (correct) question.expectedAnswer else question.choices.first { it != question.expectedAnswer }).performClick()
            // The correct typed answer is padded, upper-cased and given a trailing '!', so it
            // passes only if grading ignores case, spaces and punctuation.
            QuizKind.CLOZE, QuizKind.PRODUCTION ->
                rule.onNodeWithTag("quiz_answer").performTextInput(if (correct) "  ${question.expectedAnswer.uppercase()}!" else "no idea")
            QuizKind.ORDERING -> {
                // Tokens are tapped in answer order; for a repeated word the index counts its
                // earlier uses, so in 'I see I' the second 'I' taps node 1. A wrong answer submits
                // only the first word.
                val words = if (correct) question.expectedAnswer.split(" ") else question.expectedAnswer.split(" ").take(1)
                words.forEachIndexed { index, word ->
                    rule.onAllNodesWithText(word)[words.take(index).count { it == word }].performClick()
                }
            }
        }
        rule.onNodeWithTag("submit_quiz").performClick()
    }
}

