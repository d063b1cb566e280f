/*
 * Builds each explore-screen row by index: it looks up the study item, picks a trailing marker
 * from the snapshot's bookmarks, and opens details through the view model on click.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.beldania.speakdeckal.domain.StudyItem

internal class ExploreScreenItemContent(
    private val items: List<StudyItem>,
    private val state: MainUiState,
    private val viewModel: MainViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val entry = items[index]
        // A null snapshot counts as having no bookmarks.
        val bookmarkMarker = if (state.snapshot?.bookmarks.orEmpty().contains(entry.id)) "★" else "보기"
        CompactItemCard(
            item = entry,
            trailing = bookmarkMarker,
            onClick = { viewModel.showDetails(entry.id) }
        )
    }
}
