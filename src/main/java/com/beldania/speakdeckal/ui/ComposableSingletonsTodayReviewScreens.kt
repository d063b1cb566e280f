/*
 * Holds the review screen's fixed composable content as top-level lambdas: list items run in a
 * LazyItemScope and button labels in a RowScope. Because they are file-level values, each lambda
 * instance is shared across recompositions. Three come from factory calls that are evaluated once.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val reviewHeaderItem: @Composable LazyItemScope.() -> Unit = {
    ScreenHeader("복습", "정답 기록에 따라 간격을 조정해 오래 기억하도록 도와줘요.")
}

/**
 * maxLines = 1 keeps the label on one line, so long text is cut off rather than making the row
 * taller.
 */
internal val dailyQuizLabel: @Composable (RowScope.() -> Unit) = {
    Text("5분 퀴즈로 기억 확인", maxLines = 1)
}

/**
 * Runs learnedTitle() once at file initialization; each recomposition reuses the returned
 * lambda.
 */
internal val learnedTitleItem: @Composable LazyItemScope.() -> Unit = learnedTitle()

internal val noLearnedItem: @Composable LazyItemScope.() -> Unit = noLearnedMessage()

internal val reviewStartLabel: @Composable (RowScope.() -> Unit) = {
    Text("복습 시작", maxLines = 1)
}

internal val previewTitleItem: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("오늘의 카드 미리보기", "표현을 보고 뜻과 쓰임을 먼저 떠올려 보세요.")
}

internal val learnedQuizLabel: @Composable (RowScope.() -> Unit) = {
    Text("학습한 표현 퀴즈", maxLines = 1)
}

internal val dailyStartLabel: @Composable (RowScope.() -> Unit) = dailyStartText()
