/*
 * Renders one review record as a compact card with a status label, and opens the details for its
 * item when tapped.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.beldania.speakdeckal.domain.ReviewRecord

internal class ReviewScreenItemRow(
    private val items: List<ReviewRecord>,
    private val state: MainUiState,
    private val viewModel: MainViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val record = items[i]
        // Records whose study item is no longer known are skipped.
        val item = state.itemById[record.itemId] ?: return
        // The status checks are ordered: due today wins over mastered, then the interval. For
        // example, a record that is neither due nor mastered, with intervalDays 7, shows "7일 간격".
        val status =
            if (record.isDue(state.todayEpochDay)) "오늘"
            else if (record.isMastered()) "장기 기억"
            else "${record.intervalDays}일 간격"
        CompactItemCard(item, status) { viewModel.showDetails(item.id) }
    }
}
