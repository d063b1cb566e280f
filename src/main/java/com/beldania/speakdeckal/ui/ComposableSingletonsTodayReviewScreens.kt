package com.beldania.speakdeckal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Top-level so every recomposition gets this same lambda instance.
 */
internal val lambda924730274: @Composable LazyItemScope.() -> Unit = {
    ScreenHeader("복습", "정답 기록에 따라 간격을 조정해 오래 기억하도록 도와줘요.")
}

/**
 * maxLines = 1 keeps the label on one line.
 */
internal val lambda557137933: @Composable (RowScope.() -> Unit) = {
    Text("5분 퀴즈로 기억 확인", maxLines = 1)
}

/**
 * Runs todayReviewScreens1() once at file initialization; each recomposition reuses the returned
 * lambda.
 */
internal val lambda1312840029: @Composable LazyItemScope.() -> Unit = todayReviewScreens1()

internal val lambda2071924186: @Composable LazyItemScope.() -> Unit = todayReviewScreens2()

internal val lambda1170477191: @Composable (RowScope.() -> Unit) = {
    Text("복습 시작", maxLines = 1)
}

internal val lambda834556142: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("오늘의 카드 미리보기", "표현을 보고 뜻과 쓰임을 먼저 떠올려 보세요.")
}

internal val lambda248306259: @Composable (RowScope.() -> Unit) = {
    Text("학습한 표현 퀴즈", maxLines = 1)
}

internal val lambda221566225: @Composable (RowScope.() -> Unit) = todayReviewScreens3()
