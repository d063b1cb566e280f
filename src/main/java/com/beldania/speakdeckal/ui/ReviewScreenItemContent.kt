/*
 * Draws one card that summarises review work: a count of due ids from state, and two full-width
 * buttons that start a review session or a quiz on the learned items. Both actions go to
 * viewModel. Each button is enabled only when the list it depends on is non-empty. The card shows
 * the values held in state and learned when it is composed.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing

internal class ReviewScreenItemContent(
    private val state: MainUiState,
    private val viewModel: MainViewModel,
    private val learned: List<ReviewRecord>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surfaceContainer),
            elevation = CardDefaults.cardElevation(0.dp),
        ) {
            Column(Modifier
                .fillMaxWidth()
                .padding(SpeakDeckSpacing.md)) {
                Text("오늘 예정", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Shows the due count followed by a suffix; for example, three due ids render as
                // "3개".
                Text("${state.dueIds.size}개", style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(SpeakDeckSpacing.md))
                // The button is disabled while dueIds is empty, so its click handler cannot run
                // with nothing due.
                Button(viewModel::startReviewSession, Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp), enabled = state.dueIds.isNotEmpty()) { Text("오늘 복습 시작") }
                Spacer(Modifier.height(SpeakDeckSpacing.xs))
                // The learned ids are mapped when the button is clicked, so the quiz gets them in
                // learned's order, duplicates included.
                OutlinedButton(
                    { viewModel.startQuiz(learned.map { it.itemId }) },
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    enabled = learned.isNotEmpty(),
                ) { Text("배운 표현 전체 테스트") }
            }
        }
    }
}
