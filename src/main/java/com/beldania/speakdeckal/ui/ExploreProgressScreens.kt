/*
 * Builds the Explore and Progress tabs as Compose screens that read MainUiState and pass each user
 * action to MainViewModel. Explore derives its topic and level chip lists from all items, shows a
 * search field and toggling filter chips, and lists state.exploredItems. Progress needs
 * state.snapshot. From it, it derives review counts, coverage, a day streak and the five riskiest
 * topics, then shows metrics, risk bars, a settings card and a license button. The only state kept
 * locally is the exam-date draft and the notification-permission flag in SettingsPanel.
 * calculateStreak and weakTopics are plain functions that can be called outside composition.
 */
package com.beldania.speakdeckal.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.data.ThemeMode
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.ReviewRecord
import com.beldania.speakdeckal.domain.StudyItem
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing
import java.time.LocalDate

@Composable
fun ExploreScreen(state: MainUiState, viewModel: MainViewModel) {
    // Orders topics by how many items carry each one, most frequent first. For example, items
    // tagged [a, b] and [b] give b (2), then a (1). Ties keep the order the counted map yields,
    // because sortedByDescending is stable. The list is recomputed only when state.items changes.
    val topics = remember(state.items) {
        state.items
            .flatMap { it.topics }
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
            .map { it.key }
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .semantics { testTag = "explore_screen" },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { ExploreOverview(state) }
        item { ExploreSearchField(state, viewModel) }
        item { ExploreTypeFilter(state, viewModel) }
        item { ExploreLevelFilter(state, viewModel) }
        item { ExploreTopicFilter(state, viewModel, topics) }
        item { ExploreResultCount(state) }
        // With no matching items, a single message row replaces the list, so the result count
        // above still reads zero.
        if (state.exploredItems.isEmpty()) {
            item { ExploreEmptyMessage() }
        } else {
            // LazyColumn rejects duplicate keys; item ids are unique, as the parser drops
            // duplicates.
            val explored = state.exploredItems
            // The row content is built once for the whole list and then invoked with each item's
            // LazyItemScope and index.
            val row = ExploreScreenItemContent(explored, state, viewModel)
            items(explored.size, key = { explored[it].id }) { index -> row(this, index) }
        }
    }
}

@Composable
fun ProgressScreen(state: MainUiState, viewModel: MainViewModel) {
    // Without a snapshot the screen emits nothing at all, not even the heading.
    val snapshot = state.snapshot ?: return
    // Counts items that have a review record, whatever their outcome, while mastered counts only
    // the records whose isMastered() holds.
    val reviewed = snapshot.reviews.size
    val mastered = snapshot.reviews.values.count { it.isMastered() }
    // Fraction of all items already introduced, computed in Float. For example, 30 of 120 gives
    // 0.25. coerceAtLeast(1) keeps an empty item list from dividing by zero, which then yields 0.
    val coverage = snapshot.introducedIds.size.toFloat() / state.items.size.coerceAtLeast(1)
    val streak = calculateStreak(snapshot.activeEpochDays, state.todayEpochDay)
    val weakTopics = weakTopics(state.items, snapshot.reviews)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .semantics { testTag = "progress_screen" },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { ProgressHeading() }
        // ExploreProgressItem returns content that must be invoked with the item scope, which is
        // why `this` is passed explicitly.
        item { ExploreProgressItem(snapshot, state, coverage)(this) }
        item { ProgressStats(snapshot, state, reviewed, mastered, streak) }
        item { ProgressSubheading() }
        if (weakTopics.isEmpty()) {
            item { ProgressNoWeakTopics() }
        } else {
            // Each weak topic arrives as a topic key and an integer risk from 0 to 100, already
            // sorted highest first by weakTopics.
            items(weakTopics) { topic ->
                WeakTopicRow(topic)
            }
        }
        item { ProgressTopicFooter() }
        item { ProgressSettings(state, viewModel) }
        item { LicenseButton(viewModel) }
        item { ProgressFooter() }
    }
}

/**
 * Splits the width evenly between two label/value cells with weight(1f), with a fixed 48dp divider
 * between them.
 */
@Composable
private fun MetricRow(left: String, leftValue: String, right: String, rightValue: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.md),
        verticalAlignment = Alignment.Top
    ) {
        MetricCell(left, leftValue, Modifier.weight(1f))
        VerticalDivider(
            Modifier.height(48.dp),
            color = MaterialTheme.colorScheme.outlineVariant
        )
        MetricCell(right, rightValue, Modifier.weight(1f))
    }
}

@Composable
private fun MetricCell(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleLarge)
    }
}

@Composable
private fun SettingsPanel(settings: UserSettings, viewModel: MainViewModel) {
    val context = LocalContext.current
    // Starts true below Android 13, where POST_NOTIFICATIONS is not a runtime permission. It is
    // remembered without keys, so it is checked once when the panel enters composition and
    // afterwards updated only by the launcher result.
    var hasPermission by remember { mutableStateOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) }
    // Holds the text being typed, keyed on the saved value so that an outside change to
    // settings.examDate resets the draft. Partial input stays here without being saved.
    var examDate by remember(settings.examDate) { mutableStateOf(settings.examDate) }
    // A grant turns the reminder on. A denial passes false, so the switch stays off at the current
    // reminder time.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasPermission = it
        viewModel.setReminder(it, settings.reminderHour, settings.reminderMinute)
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("화면", style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                ThemeMode.entries.forEach { mode ->
                    FilterChip(
                        selected = settings.themeMode == mode,
                        onClick = { viewModel.setTheme(mode) },
                        label = { ThemeModeLabel(mode) }
                    )
                }
            }
            Text("기본 발음", style = MaterialTheme.typography.titleMedium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                VoiceAccent.entries.forEach { accent ->
                    FilterChip(
                        selected = settings.voiceAccent == accent,
                        onClick = { viewModel.setAccent(accent) },
                        label = { VoiceAccentLabel(accent) }
                    )
                }
            }
            // Shows the rate with two decimals, for example 1.00×.
            Text("재생 속도 ${"%.2f".format(settings.speechRate)}×")
            // One step inside 0.75..1.25 gives three positions: 0.75, 1.00 and 1.25.
            Slider(
                value = settings.speechRate,
                onValueChange = viewModel::setSpeechRate,
                valueRange = 0.75f..1.25f,
                steps = 1
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text("카드 자동 발음", style = MaterialTheme.typography.titleMedium)
                    Text("새 카드가 열리면 선택한 음성으로 재생", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Switch(checked = settings.autoPlay, onCheckedChange = { viewModel.setAutoPlay(it) })
            }
            Text("선호 주제", style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each chip toggles its topic, removing it if present and adding it otherwise, and
                // sends the whole new set to the view model.
                preferredTopicChoices.forEach { (topic, label) ->
                    FilterChip(
                        selected = topic in settings.preferredTopics,
                        onClick = { viewModel.setPreferredTopics(if (topic in settings.preferredTopics) settings.preferredTopics - topic else settings.preferredTopics + topic) },
                        label = { TopicLabel(label) }
                    )
                }
            }
            // Blank counts as valid. Otherwise LocalDate.parse must accept the text in its default
            // ISO year-month-day form.
            val examDateIsValid = examDate.isBlank() || runCatching { LocalDate.parse(examDate) }.isSuccess
            // Input is cut to 10 characters, the length of an ISO date. Only blank or fully
            // parseable text is saved, so an incomplete entry stays local and shows the error
            // state.
            OutlinedTextField(
                value = examDate,
                onValueChange = {
                    examDate = it.take(10)
                    if (examDate.isBlank() || runCatching { LocalDate.parse(examDate) }.isSuccess) viewModel.setExamDate(examDate)
                },
                label = { ExamDateLabel() },
                placeholder = { ExamDatePlaceholder() },
                supportingText = { ExamDateSupportingText(examDateIsValid) },
                isError = !examDateIsValid,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text("매일 학습 알림", style = MaterialTheme.typography.titleMedium)
                    Text(if (settings.reminderEnabled) "%02d:%02d".format(settings.reminderHour, settings.reminderMinute) else "꺼짐", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Turning the reminder on under Android 13+ without permission launches the
                // request instead, and the launcher callback then saves the result. Turning it
                // off, or having permission, saves directly.
                Switch(checked = settings.reminderEnabled, onCheckedChange = { enabled ->
                    if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermission) launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    else viewModel.setReminder(enabled, settings.reminderHour, settings.reminderMinute)
                })
            }
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Three preset times on the hour. Picking one keeps the current enabled flag and
                // changes only the time.
                listOf(8 to 0, 20 to 0, 22 to 0).forEach { (hour, minute) ->
                    FilterChip(
                        selected = settings.reminderHour == hour && settings.reminderMinute == minute,
                        onClick = { viewModel.setReminder(settings.reminderEnabled, hour, minute) },
                        label = { ReminderTimeLabel(hour, minute) }
                    )
                }
            }
            Text("알림은 기기 WorkManager에 예약되며, 인터넷 연결이 필요하지 않아요.", style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Counts consecutive active days ending today, or ending yesterday when today has no activity yet.
fun calculateStreak(activeDays: Set<Long>, today: Long): Int {
    // The loop below walks backward one day at a time until it finds a gap.
    var streak = 0
    var day = today
    // Grace for today: if today has no activity yet, counting starts from yesterday. For example,
    // with active days {10, 11, 12} and today 13, the count starts at 12 and yields 3. With today
    // 14, the count starts at 13, which is inactive, so the result is 0.
    if (day !in activeDays) day -= 1
    // Only consecutive days count; the first missing day ends the streak, even if older days are
    // active.
    while (day in activeDays) {
        streak++
        day--
    }
    return streak
}

// Risk per review is 70% error rate plus 30% difficulty; averaged per topic, highest five returned.
fun weakTopics(items: List<StudyItem>, reviews: Map<String, ReviewRecord>): List<Pair<String, Int>> {
    // Looks items up by id so each review record can find the topics of its item.
    val byId = items.associateBy { it.id }
    return reviews.values.flatMap { record ->
        val attempts = record.correctCount + record.incorrectCount
        // For example, 3 wrong and 1 right gives 0.75 × 70 = 52.5, and difficulty 5 adds 5 / 10 ×
        // 30 = 15, for a risk of 67.5.
        val risk = (if (attempts == 0) 0.0 else record.incorrectCount.toDouble() / attempts) * 70.0 + record.difficulty / 10.0 * 30.0
        // A record whose item id is not in items adds nothing. An item with several topics adds
        // the same risk to each of them.
        byId[record.itemId]?.topics.orEmpty().map { it to risk }
    }.groupBy({ it.first }, { it.second })
        .mapValues { it.value.average().toInt().coerceIn(0, 100) }
        .entries
        .sortedByDescending { it.value }
        .take(5)
        .map { it.key to it.value }
}

@Composable
private fun ExploreOverview(state: MainUiState) {
    ScreenHeader("탐색", "전체 ${state.items.size}개 표현을 검색하고 유형·주제·레벨로 좁혀 보세요.")
}

@Composable
private fun ExploreSearchField(state: MainUiState, viewModel: MainViewModel) {
    OutlinedTextField(
        value = state.searchQuery,
        onValueChange = viewModel::updateSearch,
        modifier = Modifier.fillMaxWidth().semantics { testTag = "explore_search" },
        label = { Text("표현·뜻·주제 검색") },
        singleLine = true,
    )
}

// A second tap on the selected chip clears its filter.
@Composable
private fun ExploreTypeFilter(state: MainUiState, viewModel: MainViewModel) {
    // Types come from ContentType.entries in declaration order and are labeled with labelKo.
    FilterChipRow(ContentType.entries, state.typeFilter, { it.labelKo }) {
        viewModel.setTypeFilter(if (state.typeFilter == it) null else it)
    }
}

@Composable
private fun ExploreLevelFilter(state: MainUiState, viewModel: MainViewModel) {
    // Lists each distinct CEFR value once, in natural sort order, recomputed only when the item
    // list changes.
    val levels = remember(state.items) { state.items.map { it.cefr }.distinct().sorted() }
    FilterChipRow(levels, state.cefrFilter, { it }) {
        viewModel.setCefrFilter(if (state.cefrFilter == it) null else it)
    }
}

@Composable
private fun ExploreTopicFilter(state: MainUiState, viewModel: MainViewModel, topics: List<String>) {
    // Topic chips follow the frequency order computed in ExploreScreen and are labeled through
    // topicLabelKo.
    FilterChipRow(topics, state.topicFilter, ::topicLabelKo) {
        viewModel.setTopicFilter(if (state.topicFilter == it) null else it)
    }
}

@Composable
private fun ExploreResultCount(state: MainUiState) {
    Text("검색 결과 ${state.exploredItems.size}개", style = MaterialTheme.typography.labelLarge)
}

@Composable
private fun ExploreEmptyMessage() {
    EmptyMessage("조건에 맞는 표현이 없어요. 검색어나 필터를 바꿔 보세요.")
}

@Composable
private fun <T> FilterChipRow(options: List<T>, selected: T?, label: (T) -> String, onSelect: (T) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { option ->
            FilterChip(selected = selected == option, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}

@Composable
private fun ProgressHeading() {
    ScreenHeader("진도", "쌓인 복습 기록과 정답률, 약한 주제를 확인하세요.")
}

@Composable
private fun ProgressStats(snapshot: StudySnapshot, state: MainUiState, reviewed: Int, mastered: Int, streak: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.md)) {
        // reviewed, mastered and streak are computed by ProgressScreen. The accuracy values come
        // from the snapshot's own methods.
        MetricRow("학습한 표현", "${reviewed}개", "장기 기억", "${mastered}개")
        MetricRow("연속 학습", "${streak}일", "완료한 세션", "${snapshot.completedSessions}회")
        MetricRow("전체 정답률", "${snapshot.accuracyPercent()}%", "7일 정답률", "${snapshot.accuracy7Days()}%")
        // Today's card count is shown as completed over the size of the daily id list.
        MetricRow("30일 정답률", "${snapshot.accuracy30Days()}%", "오늘의 카드", "${state.completedDailyCount} / ${state.dailyIds.size}")
    }
}

@Composable
private fun ProgressSubheading() {
    SectionTitle("약한 주제", "오답 비율과 난이도로 계산한 위험도예요.")
}

@Composable
private fun ProgressNoWeakTopics() {
    EmptyMessage("아직 약한 주제가 없어요. 복습을 이어가면 여기에 보여드려요.")
}

@Composable
private fun WeakTopicRow(topic: Pair<String, Int>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(topicLabelKo(topic.first))
            Text("위험도 ${topic.second}", color = MaterialTheme.colorScheme.error)
        }
        // Maps risk 0..100 onto progress 0..1, so a risk of 67 fills 67% of the bar.
        LinearProgressIndicator(progress = { topic.second / 100f }, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
private fun ProgressTopicFooter() {
    Text(
        "가장 약한 주제의 표현이 다음 날 덱에 먼저 들어가요.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ProgressSettings(state: MainUiState, viewModel: MainViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.sm)) {
        SectionTitle("설정")
        // The settings card receives only state.settings, so its chips and switches reflect the
        // saved values rather than the local drafts.
        SettingsPanel(state.settings, viewModel)
    }
}

@Composable
private fun LicenseButton(viewModel: MainViewModel) {
    // Opening the license view is handed to the view model through showLicenses.
    OutlinedButton(onClick = viewModel::showLicenses, modifier = Modifier.fillMaxWidth()) {
        Text("콘텐츠 라이선스")
    }
}

@Composable
private fun ProgressFooter() {
    Text(
        "학습 기록과 설정은 이 기기에만 저장돼요.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ThemeModeLabel(mode: ThemeMode) {
    Text(
        when (mode) {
            ThemeMode.SYSTEM -> "시스템"
            ThemeMode.LIGHT -> "라이트"
            ThemeMode.DARK -> "다크"
        },
    )
}

@Composable
private fun VoiceAccentLabel(accent: VoiceAccent) {
    // Any accent other than US gets the UK label.
    Text(if (accent == VoiceAccent.US) "미국식 US" else "영국식 UK")
}

@Composable
private fun TopicLabel(label: String) {
    Text(label)
}

@Composable
private fun ExamDateLabel() {
    Text("시험일")
}

@Composable
private fun ExamDatePlaceholder() {
    Text("YYYY-MM-DD")
}

@Composable
private fun ExamDateSupportingText(valid: Boolean) {
    // The valid text explains that the date drives the D-day display, and the invalid text shows
    // an example of the expected format.
    Text(if (valid) "오늘 화면에서 D-day를 보여드려요." else "예: 2026-09-30")
}

@Composable
private fun ReminderTimeLabel(hour: Int, minute: Int) {
    // Pads hour and minute to two digits, so 8 and 0 show as 08:00.
    Text("%02d:%02d".format(hour, minute))
}
