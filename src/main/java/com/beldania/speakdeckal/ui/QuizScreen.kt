/*
 * Renders one quiz question from a QuizSession, sends every user action to MainViewModel, and
 * shows a score summary once the quiz ends. QuizScreen reads the current item and question from
 * the state and session. Taps and typing go to updateQuizAnswer or selectOrderingToken, and the
 * buttons call submitQuiz, nextQuiz and closeQuiz. The screen shows whatever session the caller
 * passes after each change. Whether session.result is null splits the screen into an answering
 * phase and a feedback phase, and inputs are disabled once a result exists. QuizSummaryScreen is
 * separate and only needs a QuizScore and a close callback.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.beldania.speakdeckal.domain.QuizKind
import com.beldania.speakdeckal.domain.QuizScore

@Composable
fun QuizScreen(
    state: MainUiState,
    session: QuizSession,
    viewModel: MainViewModel,
    speech: SpeechController
) {
    // If the current id has no entry in itemById, the composable returns early and draws nothing.
    // The item is used only to supply the spoken expression for listening questions.
    val item = state.itemById[session.currentId] ?: return
    val question = session.question
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .semantics { testTag = "quiz_screen" },
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            TextButton(viewModel::closeQuiz) { Text("나가기") }
            // session.index is zero-based, so index 0 in a 10-item session shows "1 / 10".
            Text("${session.index + 1} / ${session.itemIds.size}", style = MaterialTheme.typography.labelLarge)
            Text(question.kind.labelKo, color = MaterialTheme.colorScheme.secondary)
        }
        Spacer(Modifier.height(16.dp))
        Text(question.prompt, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(22.dp))
        // Listening questions play item.expression using the voice accent and speech rate from
        // settings. This button has no enabled flag, so the audio can be replayed after the answer
        // is checked.
        if (question.kind == QuizKind.LISTENING) {
            Button(
                { speech.speak(item.expression, state.settings.voiceAccent, state.settings.speechRate) },
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) { Text("문제 음성 듣기") }
            Spacer(Modifier.height(12.dp))
        }
        when (question.kind) {
            // These three kinds share choice buttons, and tapping one stores that choice's text as
            // the answer. The selected semantics flag marks the button whose text equals
            // session.answer.
            QuizKind.MULTIPLE_CHOICE, QuizKind.LISTENING, QuizKind.FUNCTIONAL_SELECTION -> {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    question.choices.forEach { choice ->
                        OutlinedButton(
                            onClick = { viewModel.updateQuizAnswer(choice) },
                            enabled = session.result == null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .semantics { selected = session.answer == choice }
                        ) { Text(choice, Modifier.fillMaxWidth()) }
                    }
                }
            }
            // The card shows the tokens chosen so far, joined by spaces. With no tokens,
            // joinToString returns an empty string, so ifBlank swaps in the instruction text.
            QuizKind.ORDERING -> {
                Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer)) {
                    Text(
                        session.orderingAnswer.joinToString(" ") { it.text }.ifBlank { "단어를 순서대로 선택하세요" },
                        Modifier.fillMaxWidth().padding(16.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each token button hands the token object to selectOrderingToken, and the
                    // view model decides how it joins orderingAnswer.
                    question.orderingTokens.forEach { token ->
                        OutlinedButton(
                            { viewModel.selectOrderingToken(token) },
                            enabled = session.result == null,
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(token.text) }
                    }
                }
            }
            // Cloze answers are single-line and production answers may wrap. Each edit goes
            // straight to updateQuizAnswer, and the field shows session.answer back.
            QuizKind.CLOZE, QuizKind.PRODUCTION -> {
                OutlinedTextField(
                    value = session.answer,
                    onValueChange = viewModel::updateQuizAnswer,
                    enabled = session.result == null,
                    singleLine = question.kind == QuizKind.CLOZE,
                    label = { Text("정답") },
                    supportingText = {
                        Text(
                            if (question.kind == QuizKind.PRODUCTION) "대소문자와 문장부호는 채점에서 제외돼요."
                            else "빈칸에 들어갈 표현을 입력하세요."
                        )
                    },
                    modifier = Modifier.fillMaxWidth().semantics { testTag = "quiz_answer" }
                )
            }
        }
        Spacer(Modifier.height(18.dp))
        // Submitting is possible only while there is no result and session.answer has
        // non-whitespace text, so an empty or all-space answer cannot be checked.
        if (session.result == null) {
            Button(
                onClick = viewModel::submitQuiz,
                enabled = session.answer.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(54.dp).semantics { testTag = "submit_quiz" }
            ) { Text("정답 확인") }
        } else {
            // The feedback shows the given answer next to the expected one. It also shows the
            // explanation, the reason the chosen answer was wrong, and the example translation
            // from the question.
            AnswerFeedback(
                correct = session.result.correct,
                given = session.answer,
                expected = session.result.expectedAnswer,
                explanation = session.result.explanationKo,
                wrongReason = session.result.selectedAnswerReasonKo,
                translation = question.exampleTranslation
            )
            Spacer(Modifier.height(14.dp))
            // nextQuiz runs in every case, and only the label changes. A wrong answer always says
            // the item will come back at the end of the session, even on the last question. A
            // correct answer at index 9 of 10 items says "결과 보기"; otherwise the label is "다음 문제".
            Button(viewModel::nextQuiz, Modifier.fillMaxWidth()) {
                Text(
                    when {
                        !session.result.correct -> "세션 마지막에 다시 풀기"
                        session.index + 1 == session.itemIds.size -> "결과 보기"
                        else -> "다음 문제"
                    }
                )
            }
        }
    }
}

/**
 * Shows the percent, the correct and attempted counts, and the earned XP, all taken straight from
 * QuizScore. onClose is the only action.
 */
@Composable
fun QuizSummaryScreen(score: QuizScore, onClose: () -> Unit) {
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(28.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text("꺼낸 만큼 내 표현이 돼요", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(20.dp))
        Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer)) {
            Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${score.percent}%", style = MaterialTheme.typography.displaySmall)
                Text("정답 ${score.correct} / 시도 ${score.total}")
                Text("+${score.xp} XP", color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.titleLarge)
                Text("틀린 문제는 마지막에 다시 출제됐으며, 결과가 다음 복습 간격에 반영됐어요.")
            }
        }
        Spacer(Modifier.height(18.dp))
        Button(onClick = onClose, modifier = Modifier.fillMaxWidth().height(54.dp)) { Text("홈으로") }
    }
}

/**
 * The card uses secondaryContainer for correct answers and errorContainer for wrong ones. The
 * learner's own answer and the wrong-answer section appear only when the answer is incorrect.
 */
@Composable
private fun AnswerFeedback(
    correct: Boolean,
    given: String,
    expected: String,
    explanation: String,
    wrongReason: String,
    translation: String
) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            if (correct) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.errorContainer
        )
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(if (correct) "정답이에요" else "한 번 더 꺼내 볼까요?", style = MaterialTheme.typography.titleLarge)
            if (!correct) Text("내 답: $given")
            Text("정답: $expected", fontWeight = FontWeight.Bold)
            // A blank explanation hides both its heading and its text.
            if (explanation.isNotBlank()) {
                Text("풀이", style = MaterialTheme.typography.labelLarge)
                Text(explanation)
            }
            if (!correct) {
                Text("왜 어색한가요?", style = MaterialTheme.typography.labelLarge)
                // When no per-answer reason is given, a generic message about the mismatch in
                // situation and meaning fills the section.
                Text(wrongReason.ifBlank { "질문의 상황·의미와 핵심 표현이 맞지 않아요. 정답 표현의 뉘앙스를 다시 확인해 보세요." })
            }
            // The translation line appears only when the question has a non-blank
            // exampleTranslation.
            if (translation.isNotBlank()) Text("예문 해석: $translation")
        }
    }
}
