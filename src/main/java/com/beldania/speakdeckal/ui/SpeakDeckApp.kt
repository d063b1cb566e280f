/*
 * Root Compose UI that collects MainViewModel state, picks the light or dark theme, and routes to
 * a loading, error, onboarding or main screen. SpeakDeckApp creates one SpeechController, retries
 * its setup each time the lifecycle resumes, shuts it down when leaving composition, and shows a
 * dialog over every screen while text-to-speech needs user action. MainShell chooses between
 * full-screen routes (licenses, study, quiz, quiz summary, card details) and the tabbed scaffold.
 * Its back handler closes those routes in the same priority order it uses to draw them.
 * OnboardingScreen sends the accent to the view model at once, but keeps the exam date and topics
 * local until the start button commits them.
 */
package com.beldania.speakdeckal.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beldania.speakdeckal.data.ThemeMode
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.ui.theme.SpeakDeckSpacing
import com.beldania.speakdeckal.ui.theme.SpeakDeckTheme
import java.time.LocalDate

@Composable
fun SpeakDeckApp(viewModel: MainViewModel) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val systemDarkTheme = isSystemInDarkTheme()
    // SYSTEM follows the device setting read just above, while LIGHT and DARK ignore it, so a
    // device in dark mode with LIGHT selected renders light.
    val darkTheme = when (state.settings.themeMode) {
        ThemeMode.SYSTEM -> systemDarkTheme
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once by remember with no keys, so recompositions reuse the same controller; it is
    // released only by the Unit-keyed effect below.
    val speechController = remember { SpeechController(context) }
    val ttsState by speechController.state.collectAsStateWithLifecycle()
    // Remembers which availability the user dismissed, so the dialog reappears when it changes.
    var dismissedTtsState by remember { mutableStateOf<TtsAvailability?>(null) }
    // Keyed on Unit, so the effect runs once and onDispose fires only when SpeakDeckApp leaves
    // composition; shutting down earlier would leave speak calls with no engine.
    DisposableEffect(Unit) {
        onDispose { speechController.shutdown() }
    }
    // Keyed on both values, so a new lifecycle owner or controller removes the old observer and
    // registers a fresh one. Adding the observer while the owner is already resumed replays
    // ON_RESUME, so retryInitialization also runs at first attachment.
    DisposableEffect(lifecycleOwner, speechController) {
        val observer = LifecycleEventObserver { _, event ->
            // Re-run capability detection when the Activity returns to the foreground.
            if (event == Lifecycle.Event.ON_RESUME) {
                speechController.retryInitialization()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    SpeakDeckTheme(darkTheme = darkTheme) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            // Copied into a local val so the null check below smart-casts it to String for
            // ErrorScreen.
            val loadError = state.errorMessage
            // Branch order sets precedence: loading hides any error, an error hides onboarding,
            // and the main shell appears only when none of these apply.
            when {
                state.loading -> LoadingScreen()
                // Retry calls reload.
                loadError != null -> ErrorScreen(loadError, viewModel::reload)
                // completeOnboarding writes the accent, date and topics in the same edit as the
                // onboarding flag, which is what swaps in the main shell.
                !state.settings.onboardingCompleted -> OnboardingScreen(
                    settings = state.settings,
                    onAccentSelected = viewModel::setAccent,
                    onStart = { examDate, topics ->
                        viewModel.completeOnboarding(state.settings.voiceAccent, examDate, topics)
                    },
                )
                else -> MainShell(state, viewModel, speechController)
            }
        }
        // The dialog shows only while the engine needs user action and the user has not dismissed
        // this exact availability value. Dismissing hides it for that value only, so a later
        // change such as MISSING_LANGUAGE_DATA to UNAVAILABLE shows it again.
        if (ttsState.needsUserAction && dismissedTtsState != ttsState.availability) {
            // Drawn inside the theme, after the Surface, so it overlays whichever screen the when
            // above chose.
            AlertDialog(
                onDismissRequest = {
                    dismissedTtsState = ttsState.availability
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            // Opens the engine's voice data installer, or the TTS settings when
                            // that fails; the dialog is marked dismissed only when a screen
                            // opened, so a failed launch leaves it up.
                            if (speechController.openTtsDataInstaller()) {
                                dismissedTtsState = ttsState.availability
                            }
                        },
                    ) {
                        // Only MISSING_LANGUAGE_DATA gets the install-voice-data label; every
                        // other availability that needs action gets the open-settings label.
                        Text(
                            if (ttsState.availability == TtsAvailability.MISSING_LANGUAGE_DATA) {
                                "음성 데이터 설치"
                            } else {
                                "설정 열기"
                            },
                        )
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            dismissedTtsState = ttsState.availability
                        },
                    ) {
                        // This button records the dismissal exactly as onDismissRequest does and
                        // starts no check itself; detection runs again on the next ON_RESUME, and
                        // a new availability value brings the dialog back.
                        Text("다시 확인")
                    }
                },
                title = {
                    Text("발음 엔진 설치")
                },
                text = {
                    Text(ttsState.messageKo)
                },
            )
        }
    }
}

@Composable
private fun MainShell(
    state: MainUiState,
    viewModel: MainViewModel,
    speechController: SpeechController,
) {
    val studySession = state.studySession
    val quizSession = state.quizSession
    val quizSummary = state.quizSummary
    val detailItemId = state.detailItemId

    // Enabled only while a full-screen route is open, so on the tab screens system back is not
    // intercepted here.
    BackHandler(
        enabled = state.licensesVisible || studySession != null || quizSession != null ||
            quizSummary != null || detailItemId != null,
    ) {
        // Same order as the rendering when below, so back always closes the screen that is on top,
        // for example licenses before an active study session.
        when {
            state.licensesVisible -> viewModel.closeLicenses()
            studySession != null -> viewModel.closeStudySession()
            quizSession != null -> viewModel.closeQuiz()
            quizSummary != null -> viewModel.closeQuizSummary()
            detailItemId != null -> viewModel.closeDetails()
        }
    }

    when {
        state.licensesVisible -> LicenseScreen(state.catalog, viewModel::closeLicenses)
        studySession != null -> StudySessionScreen(state, studySession, viewModel, speechController)
        quizSession != null -> QuizScreen(state, quizSession, viewModel, speechController)
        quizSummary != null -> QuizSummaryScreen(quizSummary, viewModel::closeQuizSummary)
        detailItemId != null -> {
            // A missing id gives null, for example after the catalog reloads without that item.
            val item = state.itemById[detailItemId]
            if (item == null) {
                // The item no longer exists, so leave the details route.
                viewModel.closeDetails()
            } else {
                // With no snapshot loaded the bookmark set falls back to empty, so the card shows
                // as not bookmarked.
                CardDetailScreen(
                    item = item,
                    settings = state.settings,
                    bookmarked = detailItemId in (state.snapshot?.bookmarks ?: emptySet()),
                    onBack = viewModel::closeDetails,
                    onBookmark = { viewModel.toggleBookmark(detailItemId) },
                    onSpeak = speechController::speak,
                    onAccent = viewModel::setAccent,
                    onRateChange = viewModel::setSpeechRate,
                )
            }
        }
        else -> Scaffold(
            bottomBar = {
                Column {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                    ) {
                        MainNavigationItems(state = state, viewModel = viewModel)
                    }
                }
            },
        ) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Exhaustive over MainTab, so adding a tab fails to compile until it gets a screen
                // here.
                when (state.selectedTab) {
                    MainTab.TODAY -> TodayScreen(state, viewModel)
                    MainTab.REVIEW -> ReviewScreen(state, viewModel)
                    MainTab.EXPLORE -> ExploreScreen(state, viewModel)
                    MainTab.PROGRESS -> ProgressScreen(state, viewModel)
                }
            }
        }
    }
}

/**
 * The exam date and topics are drafts seeded once from settings, because remember has no keys, so
 * later changes to settings do not reseed them. Only the start button passes them on, while accent
 * chips write through at once and read the live settings value.
 */
@Composable
private fun OnboardingScreen(
    settings: UserSettings,
    onAccentSelected: (VoiceAccent) -> Unit,
    onStart: (String, Set<String>) -> Unit,
) {
    var examDate by remember { mutableStateOf(settings.examDate) }
    var topics by remember { mutableStateOf(settings.preferredTopics) }
    // A blank date is accepted; otherwise the text must parse as an ISO local date. For example
    // "2026-09-30" passes, while "2026-9-30" and "2026-02-30" fail and disable the start button.
    val examDateValid = examDate.isBlank() || runCatching { LocalDate.parse(examDate) }.isSuccess
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = SpeakDeckSpacing.lg, vertical = SpeakDeckSpacing.xl),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = "SpeakDeck AL",
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(SpeakDeckSpacing.md))
        Text("매일 10개,\n오래 남는 복습.", style = MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(SpeakDeckSpacing.md))
        Text(
            "OPIc AL을 목표로 오늘 학습과 복습을 차분하게 이어가세요. 핵심 학습은 오프라인에서도 동작합니다.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(SpeakDeckSpacing.xl))
        FeatureLine("10", "매일 고정된 새 텍스트 카드")
        FeatureLine("3+", "표현마다 상황별 예문과 해설")
        FeatureLine("AL", "묘사·비교·돌발 대응 중심")
        Spacer(Modifier.height(SpeakDeckSpacing.xl))
        Text("기본 발음", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per VoiceAccent entry; US gets the US label and any other entry gets the UK
            // label.
            VoiceAccent.entries.forEach { accent ->
                FilterChip(
                    selected = settings.voiceAccent == accent,
                    onClick = { onAccentSelected(accent) },
                    label = { Text(if (accent == VoiceAccent.US) "미국식 US" else "영국식 UK") },
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Text("집중할 주제 (선택)", style = MaterialTheme.typography.titleMedium)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pair gives a stored key and a display label; a chip click adds the key if
            // absent and removes it if present, so the set never holds duplicates.
            preferredTopicChoices.forEach { (key, label) ->
                val selected = key in topics
                FilterChip(
                    selected = selected,
                    onClick = {
                        topics = if (key in topics) topics - key else topics + key
                    },
                    label = { Text(label) },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Input is cut to 10 characters, the length of a YYYY-MM-DD date, so extra typing past a
        // full date is dropped.
        OutlinedTextField(
            value = examDate,
            onValueChange = { examDate = it.take(10) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("시험일") },
            placeholder = { Text("YYYY-MM-DD") },
            supportingText = {
                Text(if (examDateValid) "오늘 화면에서 D-day를 보여드려요." else "예: 2026-09-30")
            },
            isError = !examDateValid,
            singleLine = true,
        )
        Spacer(Modifier.height(24.dp))
        // Sends the raw date text, which may be blank, and the current topic set; disabled
        // whenever the date is invalid.
        Button(
            onClick = { onStart(examDate, topics) },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .semantics { testTag = "onboarding_start" },
            enabled = examDateValid,
        ) {
            Text("첫 학습 시작하기")
        }
    }
}

/**
 * Draws a short value such as "10" in a 42 dp tinted tile, with its description to the right.
 */
@Composable
private fun FeatureLine(value: String, description: String) {
    Row(
        modifier = Modifier.padding(vertical = SpeakDeckSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    shape = MaterialTheme.shapes.small,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = value,
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Text(
            text = description,
            modifier = Modifier.padding(start = SpeakDeckSpacing.md),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Fills the safe drawing area with a centred spinner and caption while state.loading is true.
 */
@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize().safeDrawingPadding(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text("스피킹 덱을 준비하고 있어요")
        }
    }
}

/**
 * Shows the load error text in the error color; the button calls onRetry, which the caller wires
 * to reload.
 */
@Composable
private fun ErrorScreen(message: String, onRetry: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("콘텐츠를 열지 못했어요", style = MaterialTheme.typography.headlineMedium)
            Text(message, modifier = Modifier.padding(vertical = 16.dp), color = MaterialTheme.colorScheme.error)
            Button(onClick = onRetry) { Text("다시 시도") }
        }
    }
}
