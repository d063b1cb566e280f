/*
 * Draws a list header with a fixed title and subtitle, plus examDday computed from the exam date
 * in state's settings.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TodayScreenHeaderItem(private val state: MainUiState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ScreenHeader("오늘의 학습", "새 표현 10개와 예정된 복습을 각자 진행할 수 있어요.", examDday(state.settings.examDate))
    }
}
