/*
 * Builds the Today and Review tabs as lazy lists from MainUiState and sends button presses to
 * MainViewModel. Today shows the daily new-card progress with a start button, the count of due
 * reviews, two quiz buttons and one preview row per daily card; Review lists every learned record
 * ordered by due day. Row contents and button labels are composable values such as
 * TodayScreenHeaderItem and dailyStartLabel that the list invokes, and examDday turns the saved
 * exam date into badge text.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Days left to the exam as "D-12", "D-DAY" on the day and "D+3" after it; null for a blank or
 * invalid date.
 */
fun examDday(examDate: String, today: LocalDate = LocalDate.now()): String? {
    // LocalDate.parse expects the ISO form; a blank or malformed string throws, and runCatching
    // turns that into null so the badge is hidden instead of crashing.
    val exam = runCatching { LocalDate.parse(examDate.trim()) }.getOrNull() ?: return null
    // Whole days from today to the exam, negative once the exam has passed.
    val days = ChronoUnit.DAYS.between(today, exam)
    return when {
        days > 0 -> "D-$days"
        // days is a Long, so zero is compared as 0L.
        days == 0L -> "D-DAY"
        else -> "D+${-days}"
    }
}

/**
 * Returned as a LazyItemScope lambda so the list can pass it straight as item content.
 */
internal fun learnedTitle(): @Composable LazyItemScope.() -> Unit = {
    SectionTitle("학습한 표현", "다음 복습일이 가까운 순서예요.")
}

internal fun noLearnedMessage(): @Composable LazyItemScope.() -> Unit = {
    EmptyMessage("아직 학습한 표현이 없어요. 오늘의 카드부터 시작해 보세요.")
}

/**
 * maxLines 1 keeps the label from wrapping in a narrow button.
 */
internal fun dailyStartText(): @Composable RowScope.() -> Unit = {
    Text("오늘 학습 시작", maxLines = 1)
}

@Composable
fun TodayScreen(state: MainUiState, viewModel: MainViewModel) {
    val dailyIds = state.dailyIds
    // Built once per composition, then called for each index in the items block at the end of the
    // list.
    val previewItem = TodayScreenItemsContent(dailyIds, state, viewModel)
    LazyColumn(
        modifier = Modifier.fillMaxSize().semantics { testTag = "today_screen" },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The row classes are invoked as themselves: the Compose compiler gives a class no bridge
        // for a composable function type that it implements, so passing one as the lambda fails.
        item { TodayScreenHeaderItem(state)(this) }
        item {
            // Progress reads completed over total, for example 3 / 10 when three of ten daily
            // cards are done.
            CountCard("오늘의 새 카드", "${state.completedDailyCount} / ${dailyIds.size} 완료") {
                // Disabled once completedDailyCount reaches the deck size; an empty deck gives 0 <
                // 0, so the button is off.
                Button(
                    onClick = TodayScreenDailySessionAction(viewModel),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    enabled = state.completedDailyCount < dailyIds.size,
                    content = dailyStartLabel,
                )
            }
        }
        item {
            CountCard("복습 예정", "${state.dueIds.size}개") {
                // Starting a review is possible only while something is due.
                Button(
                    onClick = viewModel::startReviewSession,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    enabled = state.dueIds.isNotEmpty(),
                    content = reviewStartLabel,
                )
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs)) {
                // This quiz takes today's card ids; the next one calls startQuiz with no ids and
                // is enabled only when the snapshot lists introduced items, so a null snapshot
                // disables it.
                OutlinedButton(
                    onClick = { viewModel.startQuiz(dailyIds) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = dailyIds.isNotEmpty(),
                    content = dailyQuizLabel,
                )
                OutlinedButton(
                    onClick = { viewModel.startQuiz() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.snapshot?.introducedIds.orEmpty().isNotEmpty(),
                    content = learnedQuizLabel,
                )
            }
        }
        item(content = previewTitleItem)
        // Keys are item ids so a preview row keeps its state when the list changes; LazyColumn
        // requires unique keys, so dailyIds must not repeat an id.
        items(dailyIds.size, key = { dailyIds[it] }) { index -> previewItem(this, index) }
    }
}

@Composable
fun ReviewScreen(state: MainUiState, viewModel: MainViewModel) {
    // Learned records, the one due soonest first.
    val learned = state.snapshot?.reviews?.values.orEmpty().sortedBy(reviewRecordDueEpochDay)
    // The row, key and content-type helpers all index into this same sorted list, so they must see
    // learned in one order.
    val row = ReviewScreenItemRow(learned, state, viewModel)
    LazyColumn(
        modifier = Modifier.fillMaxSize().semantics { testTag = "review_screen" },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = reviewHeaderItem)
        item { ReviewScreenItemContent(state, viewModel, learned)(this) }
        item(content = learnedTitleItem)
        // An empty list shows the empty message in place of rows.
        if (learned.isEmpty()) {
            item(content = noLearnedItem)
        } else {
            // Keys and content types are looked up by index in learned, matching the index row
            // receives.
            items(
                learned.size,
                key = ReviewScreenItemKey(reviewRecordItemId, learned),
                contentType = ReviewScreenContentType(ReviewScreenItemsNullKey, learned),
            ) { index -> row(this, index) }
        }
    }
}

@Composable
private fun CountCard(title: String, count: String, action: @Composable () -> Unit) {
    // Zero elevation on the surfaceContainer colour gives a flat card.
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surfaceContainer),
        elevation = CardDefaults.cardElevation(0.dp),
    ) {
        Column(Modifier.fillMaxWidth().padding(SpeakDeckSpacing.md), verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.sm)) {
            Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(count, style = MaterialTheme.typography.headlineMedium)
            // The caller's action, here a full-width button, sits under the count.
            action()
        }
    }
}
