/*
 * Renders the whole-deck progress card as one lazy-list item: a Card wraps a Column with a label,
 * a count of introduced ids over all items, and a linear progress bar. The class is itself a
 * composable function value, so a LazyColumn item call can take an instance directly. All inputs
 * are fixed at construction and read again on each invocation.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing

/**
 * The progress fraction is supplied by the caller and is not computed here from the two counts
 * shown in the text.
 */
internal class ExploreProgressItem(
    private val snapshot: StudySnapshot,
    private val state: MainUiState,
    private val progress: Float
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            Column(
                modifier = Modifier.padding(SpeakDeckSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.sm),
                horizontalAlignment = Alignment.Start
            ) {
                Text("전체 덱", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Shows introduced over total; for example, 12 introduced ids out of 40 items
                // reads 12 / 40.
                Text(
                    text = "${snapshot.introducedIds.size} / ${state.items.size}",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                LinearProgressIndicator(
                    progress = { progress.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh
                )
            }
        }
    }
}
