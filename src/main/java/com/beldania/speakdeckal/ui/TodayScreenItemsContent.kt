/*
 * Renders one lazy-list row: finds the item at index i by id, labels it by whether a review record
 * exists, and rates it GOOD when tapped.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.beldania.speakdeckal.domain.ReviewRating

internal class TodayScreenItemsContent(
    private val items: List<String>,
    private val state: MainUiState,
    private val viewModel: MainViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
            val itemId = items[i]
            // An id missing from itemById renders nothing.
            val item = state.itemById[itemId] ?: return
            val record = state.snapshot?.reviews?.get(itemId)
            // A missing snapshot also yields "NEW".
            CompactItemCard(item, if (record == null) "NEW" else "완료") {
                viewModel.markReviewed(itemId, ReviewRating.GOOD)
            }
        }
}
