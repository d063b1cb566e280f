/*
 * Compose screens for studying and inspecting a single StudyItem, plus a compact card for lists.
 * StudySessionScreen looks up the session's current item in the UI state and hides its meaning and
 * examples until the view model reveals the card. After the reveal it offers one rating button per
 * ReviewRating, and each button routes back to the view model. CardDetailScreen shows the same
 * header and details at once and adds accent and speed controls, which report changes through
 * callbacks instead of editing settings directly. Both screens share ExpressionHeader and
 * RevealedDetails, which take a speak callback of text, accent and rate, so every play button uses
 * the accent and speed from the UserSettings passed in.
 */
package com.beldania.speakdeckal.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.domain.ContentType
import com.beldania.speakdeckal.domain.ExampleSentence
import com.beldania.speakdeckal.domain.Pronunciation
import com.beldania.speakdeckal.domain.ReviewRating
import com.beldania.speakdeckal.domain.StudyItem
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing

/**
 * Bordered, flat, clickable summary card for one item, with the type and CEFR labels on the left
 * and a caller-supplied `trailing` badge on the right. The expression and Korean meaning below
 * each stop at two lines and end in an ellipsis, which keeps list rows to a bounded height.
 */
@Composable
fun CompactItemCard(item: StudyItem, trailing: String, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.fillMaxWidth().padding(SpeakDeckSpacing.md)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs), verticalAlignment = Alignment.Top) {
                    Text(item.type.labelKo, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall)
                    Text(item.cefr, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelSmall)
                }
                Surface(color = MaterialTheme.colorScheme.surfaceContainerHigh, shape = MaterialTheme.shapes.small) {
                    Text(
                        trailing,
                        Modifier.padding(horizontal = SpeakDeckSpacing.sm, vertical = SpeakDeckSpacing.xs),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(SpeakDeckSpacing.xs))
            Text(item.expression, style = MaterialTheme.typography.titleLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(item.meaningKo, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
fun StudySessionScreen(
    state: MainUiState,
    session: StudySession,
    viewModel: MainViewModel,
    speech: SpeechController,
) {
    // Renders nothing when the session has no current id or the id is missing from `itemById`, so
    // a stale or finished session shows an empty screen instead of crashing.
    val item = session.currentId?.let(state.itemById::get) ?: return
    // Keyed on the item id and the auto-play flag, the effect restarts on every new card and
    // speaks it once. Turning auto-play on while a card is showing restarts the effect and replays
    // the current card.
    LaunchedEffect(item.id, state.settings.autoPlay) {
        if (state.settings.autoPlay) {
            speech.speak(item.expression, state.settings.voiceAccent, state.settings.speechRate)
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = viewModel::closeStudySession) { Text("‹ 홈") }
            // The displayed position is `index + 1`, so index 0 of a 10-card session reads "1 /
            // 10".
            Text("${session.index + 1} / ${session.itemIds.size}", style = MaterialTheme.typography.labelLarge)
            // Any mode other than NEW_CARDS is labelled as review.
            Text(if (session.mode == SessionMode.NEW_CARDS) "새 카드" else "복습")
        }
        Spacer(Modifier.height(20.dp))
        ExpressionHeader(item, state.settings, speech::speak)

        // Before the reveal only the expression header is shown, so the learner recalls the
        // meaning first. The reveal and rating steps both go through the view model, which
        // advances `session` and recomposes this screen.
        if (!session.revealed) {
            Spacer(Modifier.height(26.dp))
            Button(
                onClick = viewModel::revealStudyCard,
                modifier = Modifier.fillMaxWidth().height(56.dp).semantics { testTag = "reveal_card" },
            ) {
                Text("뜻과 예문 보기")
            }
            Text(
                "표현을 보고 뜻과 쓰임을 먼저 떠올려 보세요.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 12.dp),
            )
        } else {
            Spacer(Modifier.height(20.dp))
            RevealedDetails(item, state.settings, speech::speak)
            Spacer(Modifier.height(22.dp))
            Text("얼마나 잘 떠올렸나요?", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(SpeakDeckSpacing.sm))
            Column(verticalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs)) {
                // Ratings are laid out two per row in enum order. If the count is odd, the last
                // row has one button, and its `weight(1f)` stretches it across the full width.
                ReviewRating.entries.chunked(2).forEach { ratings ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        ratings.forEach { rating ->
                            OutlinedButton(
                                onClick = { viewModel.rateStudyCard(rating) },
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(min = 48.dp)
                                    .semantics { testTag = "rate_${rating.name.lowercase()}" },
                            ) { Text(rating.labelKo, maxLines = 1) }
                        }
                    }
                }
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Stateless detail view: bookmarking, accent and speed changes are only reported through
 * callbacks. The screen redraws with the new `settings` and `bookmarked` values once the caller
 * supplies them.
 */
@Composable
fun CardDetailScreen(
    item: StudyItem,
    settings: UserSettings,
    bookmarked: Boolean,
    onBack: () -> Unit,
    onBookmark: () -> Unit,
    onSpeak: (String, VoiceAccent, Float) -> Boolean,
    onAccent: (VoiceAccent) -> Unit,
    onRateChange: (Float) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = onBack) { Text("‹ 카드") }
            TextButton(onClick = onBookmark) {
                Text(if (bookmarked) "★ 저장됨" else "☆ 북마크")
            }
        }
        Spacer(Modifier.height(8.dp))
        ExpressionHeader(item, settings, onSpeak)
        Spacer(Modifier.height(18.dp))
        // The ▶ button in the voice controls speaks the expression with whatever accent and rate
        // the current `settings` hold. A change made on the slider or a chip is therefore heard
        // only after the caller passes back updated settings.
        VoiceControls(settings, onAccent, onRateChange) {
            onSpeak(item.expression, settings.voiceAccent, settings.speechRate)
        }
        Spacer(Modifier.height(18.dp))
        RevealedDetails(item, settings, onSpeak)
        Spacer(Modifier.height(20.dp))
        SpeakingPracticeCard(item.expression)
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun ExpressionHeader(
    item: StudyItem,
    settings: UserSettings,
    onSpeak: (String, VoiceAccent, Float) -> Boolean,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(SpeakDeckSpacing.xs), verticalAlignment = Alignment.Top) {
            Text(item.type.labelKo, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelLarge)
            Text(item.cefr, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelLarge)
        }
        // Only the non-blank values of part of speech and register are joined with " · ". If
        // sourcePos is "verb" and register is blank, the line reads just "verb".
        if (item.sourcePos.isNotBlank() || item.register.isNotBlank()) {
            Text(
                listOf(item.sourcePos, item.register).filter(String::isNotBlank).joinToString(" · "),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(SpeakDeckSpacing.xs))
        Text(item.expression, style = MaterialTheme.typography.displaySmall)
        // The pronunciation line is hidden only when both IPA strings are blank, because
        // `pronunciationDisplay` then returns empty text.
        val pronunciation = pronunciationDisplay(item.pronunciation, settings.voiceAccent)
        if (pronunciation.text.isNotBlank()) {
            Text(
                listOf(pronunciation.text, pronunciation.label).filter(String::isNotBlank).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(SpeakDeckSpacing.sm))
        OutlinedButton(
            onClick = { onSpeak(item.expression, settings.voiceAccent, settings.speechRate) },
            modifier = Modifier.heightIn(min = 48.dp),
        ) { Text("${settings.voiceAccent.name} 발음 듣기", maxLines = 1) }
    }
}

// Shows the IPA for the selected accent; falls back to the other accent's IPA
// with a generic label when the selected one is blank.
fun pronunciationDisplay(pronunciation: Pronunciation, accent: VoiceAccent): PronunciationDisplay {
    // With accent US, a blank usIpa and a non-blank ukIpa, the first branch fails and the second
    // returns the UK IPA with the generic label. With accent UK, the roles swap. Any accent other
    // than US is treated as UK.
    val preferred = if (accent == VoiceAccent.US) pronunciation.usIpa else pronunciation.ukIpa
    val alternate = if (accent == VoiceAccent.US) pronunciation.ukIpa else pronunciation.usIpa
    return when {
        preferred.isNotBlank() -> PronunciationDisplay(preferred, accent.name)
        alternate.isNotBlank() -> PronunciationDisplay(alternate, "공통 발음 가이드")
        else -> PronunciationDisplay("", "")
    }
}

@Composable
private fun VoiceControls(
    settings: UserSettings,
    onAccent: (VoiceAccent) -> Unit,
    onRateChange: (Float) -> Unit,
    onPlay: () -> Unit,
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("발음 설정", style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = onPlay) { Text("▶") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                VoiceAccent.entries.forEach { accent ->
                    FilterChip(
                        selected = settings.voiceAccent == accent,
                        onClick = { onAccent(accent) },
                        label = { Text(accent.name) },
                    )
                }
            }
            // The rate is formatted to two decimals, so 1.0 shows as "속도 1.00×".
            Text(
                "속도 ${"%.2f".format(settings.speechRate)}×",
                style = MaterialTheme.typography.labelMedium,
            )
            // One step inside the range 0.75 to 1.25 gives exactly three positions: 0.75, 1.00 and
            // 1.25. The slider snaps to these and passes the value straight to `onRateChange`.
            Slider(
                value = settings.speechRate,
                onValueChange = onRateChange,
                valueRange = 0.75f..1.25f,
                steps = 1,
            )
        }
    }
}

/**
 * Emits its elements directly into the caller's Column without a wrapper of its own, so spacing
 * and scrolling come from the parent screen. The study screen shows these details only after the
 * reveal, while the detail screen shows them at once.
 */
@Composable
private fun RevealedDetails(item: StudyItem, settings: UserSettings, onSpeak: (String, VoiceAccent, Float) -> Boolean) {
    Text(item.meaningKo, style = MaterialTheme.typography.headlineMedium)
    if (item.nuanceKo.isNotBlank()) InfoBlock("뉘앙스와 쓰임", item.nuanceKo)
    if (item.etymologyOrStructure.isNotBlank()) {
        // Only words get the etymology title. Every other type gets the structure title.
        val title = if (item.type == ContentType.WORD) "어원·기억법" else "표현 구조·기억법"
        InfoBlock(title, item.etymologyOrStructure)
    }
    if (item.acceptedAnswers.isNotEmpty()) {
        Text("자연스러운 대안", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
        // The alternatives scroll horizontally on one row instead of wrapping, so a long list
        // keeps the section one chip high.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            item.acceptedAnswers.forEach { answer -> Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surfaceContainerHigh) { Text(answer, Modifier.padding(horizontal = SpeakDeckSpacing.sm, vertical = SpeakDeckSpacing.xs), style = MaterialTheme.typography.labelLarge) } }
        }
    }
    SectionTitle("상황별 예문", "짧은 일상 → OPIc 답변 → 과거·비교·돌발 변형")
    // An empty example list shows a placeholder message instead of the card column, so the section
    // title never stands alone.
    if (item.examples.isEmpty()) EmptyMessage("예문을 준비 중입니다.") else Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item.examples.forEachIndexed { index, sentence ->
            ExampleCard(index, sentence) { onSpeak(sentence.en, settings.voiceAccent, settings.speechRate) }
        }
    }
    // Only distractors with a non-blank reason are listed. If none remain, `takeIf` yields null
    // and the whole section, title included, is skipped.
    item.quiz.distractors.filter { it.reasonKo.isNotBlank() }.takeIf { it.isNotEmpty() }?.let { distractors ->
        SectionTitle("헷갈리기 쉬운 표현")
        Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.errorContainer) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                distractors.forEach { distractor -> Text("${distractor.answer} — ${distractor.reasonKo}") }
            }
        }
    }
}

@Composable
private fun InfoBlock(title: String, body: String) {
    Column(Modifier.padding(top = 16.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun ExampleCard(index: Int, sentence: ExampleSentence, onPlay: () -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceContainer, shape = MaterialTheme.shapes.medium) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // A blank label falls back to a 1-based number, so the first example with no label
                // reads "예문 1".
                Text(sentence.label.ifBlank { "예문 ${index + 1}" }, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelLarge)
                TextButton(onClick = onPlay) { Text("▶") }
            }
            Text(sentence.en, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // The divider and Korean line appear only when a translation exists, so an
            // English-only example is a single block.
            if (sentence.ko.isNotBlank()) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                Text(sentence.ko, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
