package com.beldania.speakdeckal

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.beldania.speakdeckal.data.AssetContentRepository
import com.beldania.speakdeckal.data.RoomStudyProgressStore
import com.beldania.speakdeckal.data.StudyDatabase
import com.beldania.speakdeckal.data.StudySnapshot
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.data.userSettingsDataStore
import com.beldania.speakdeckal.ui.MainViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.robolectric.Shadows.shadowOf

// Shared by the Robolectric tests. The database and the settings store are process-wide
// singletons, so each test clears them before it launches the app.

val app: SpeakDeckApplication get() = ApplicationProvider.getApplicationContext()

val today: Long get() = LocalDate.now().toEpochDay()

fun resetApp(onboarded: Boolean = true, examDate: String = "") {
    await {
        app.userSettingsDataStore.edit { it.clear() }
        StudyDatabase.get(app).clearAllTables()
        if (onboarded) app.settingsRepository.completeOnboarding(VoiceAccent.US, examDate, emptySet())
    }
    WorkManagerTestInitHelper.initializeTestWorkManager(
        app,
        Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
    )
}

/** Reads the stored progress through a store of its own, so the app's save baseline stays. */
fun storedSnapshot(day: Long = today): StudySnapshot = await { RoomStudyProgressStore(StudyDatabase.get(app)).load(day) }

/** Saves a changed copy of the stored progress before the app starts. */
fun seedSnapshot(change: (StudySnapshot) -> StudySnapshot) = await {
    val store = RoomStudyProgressStore(StudyDatabase.get(app))
    store.save(change(store.load(today)))
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ActivityScenario<MainActivity>.viewModel(): MainViewModel {
    lateinit var viewModel: MainViewModel
    onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
    return viewModel
}

/**
 * Waits with the main looper running: a settings edit runs its change on the caller's main thread,
 * and an edit left waiting when a test ends would hold up every later one.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor {
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Runs a store call off the main thread and keeps the main looper running meanwhile: a settings
 * edit waits for earlier ones, whose callers may run on the main thread.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    idleUntil { result.isCompleted }
    return result.getCompleted()
}

fun settings(): UserSettings = await { app.settingsRepository.settings.first() }

/** Runs the main looper until the condition holds, for code that runs without a screen. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A context whose assets can be taken away, for a content file that is missing. */
class SwitchableAssetsContext(base: Context) : ContextWrapper(base) {
    var missing = true
    override fun getAssets(): AssetManager = if (missing) Resources.getSystem().assets else super.getAssets()
}

/** Hands the app a content repository over the given context before MainActivity starts. */
fun useContentContext(context: Context) {
    val field = SpeakDeckApplication::class.java.getDeclaredField("contentRepository\$delegate")
    field.isAccessible = true
    field.set(app, lazyOf(AssetContentRepository(context)))
}
