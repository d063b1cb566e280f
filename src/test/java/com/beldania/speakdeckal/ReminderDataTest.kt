/*
 * Checks the reminder and persistence layers below the screens: ReminderScheduler's unique
 * periodic work, ReminderWorker's notification, the Room progress store and the settings
 * repository. Scheduling is verified only through what WorkManager reports after each call, via
 * reminder and nextRun. The store test builds its own in-memory database, while the settings test
 * works on the app's stored settings after resetApp.
 */
package com.beldania.speakdeckal

import android.Manifest
import android.app.NotificationManager
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import com.beldania.speakdeckal.data.PersistedStudySession
import com.beldania.speakdeckal.data.QuizAttemptRecord
import com.beldania.speakdeckal.data.ReminderScheduler
import com.beldania.speakdeckal.data.ReminderWorker
import com.beldania.speakdeckal.data.RoomStudyProgressStore
import com.beldania.speakdeckal.data.StudyDatabase
import com.beldania.speakdeckal.data.ThemeMode
import com.beldania.speakdeckal.data.UserSettings
import com.beldania.speakdeckal.data.VoiceAccent
import com.beldania.speakdeckal.data.userSettingsDataStore
import com.beldania.speakdeckal.domain.DailyDeck
import com.beldania.speakdeckal.domain.ReviewRecord
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderDataTest {
    private fun reminder(): WorkInfo? =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(ReminderScheduler.WORK_NAME).get().firstOrNull()

    // Rounded to the minute: the delay is counted in whole milliseconds, so the run may fall just
    // before the minute.
    private fun nextRun(): LocalTime = Instant.ofEpochMilli(reminder()!!.nextScheduleTimeMillis)
        .atZone(ZoneId.systemDefault()).toLocalTime().plusSeconds(30).withSecond(0).withNano(0)

    @Test
    fun scheduleMovesEnsureKeepsCancelStopsAndAppStartRearms() {
        resetApp()
        // schedule with 08:30 must enqueue a daily periodic job whose first run is the next 08:30
        // on the clock.
        ReminderScheduler.schedule(app, 8, 30)
        val first = reminder()!!
        assertEquals(WorkInfo.State.ENQUEUED, first.state)
        assertEquals(LocalTime.of(8, 30), nextRun())
        // The first run is between 1 ms and one day away, so a time already past today rolls over
        // to tomorrow, and the repeat interval is exactly 24 h.
        assertTrue(first.nextScheduleTimeMillis - System.currentTimeMillis() in 1..24 * 3_600_000L)
        assertEquals(24 * 3_600_000L, first.periodicityInfo!!.repeatIntervalMillis)

        // ensureScheduled leaves an existing job alone: the work id is unchanged and the time
        // stays 08:30 despite the 22:00 argument.
        ReminderScheduler.ensureScheduled(app, 22, 0)
        assertEquals(first.id, reminder()!!.id)
        assertEquals(LocalTime.of(8, 30), nextRun())
        // schedule replaces the job instead, so the id changes and the new time takes effect.
        ReminderScheduler.schedule(app, 22, 0)
        assertNotEquals(first.id, reminder()!!.id)
        assertEquals(LocalTime.of(22, 0), nextRun())

        // cancel keeps the work record but marks it CANCELLED, which is why reminder() still
        // returns it here.
        ReminderScheduler.cancel(app)
        assertEquals(WorkInfo.State.CANCELLED, reminder()!!.state)

        // The app's start re-arms an enabled reminder at its stored time.
        await {
            // The preference keys are written directly, bypassing the repository, so the check
            // covers start-up reading stored values; no minute key is written here and 07:00 is
            // expected.
            app.userSettingsDataStore.edit {
                it[booleanPreferencesKey("reminder_enabled")] = true
                it[intPreferencesKey("reminder_hour")] = 7
            }
        }
        // onCreate is called again on the running Application to act as a fresh start, and
        // idleUntil polls for the enqueued state instead of checking once.
        app.onCreate()
        idleUntil { reminder()?.state == WorkInfo.State.ENQUEUED }
        assertEquals(LocalTime.of(7, 0), nextRun())
    }

    @Test
    fun workerPostsReminderOnlyWithPermission() {
        // The shadow NotificationManager records every posted notification, so both absence and
        // content can be asserted directly.
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // TestWorkerBuilder builds the worker on a one-thread executor, and doWork is called
        // synchronously to get its Result.
        fun runWorker() = TestWorkerBuilder<ReminderWorker>(app, Executors.newSingleThreadExecutor()).build().doWork()

        // Without POST_NOTIFICATIONS the worker still reports success but posts nothing.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(manager.allNotifications.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val notification = manager.allNotifications.single()
        assertEquals("오늘의 스피킹 덱", shadowOf(notification).contentTitle)
        assertEquals(ReminderWorker.CHANNEL_ID, notification.channelId)
        // The content intent is a PendingIntent; the Intent saved in it must target MainActivity
        // so tapping the notification opens the app.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun progressStoreRoundTripsSnapshotAndCountsRecentAttempts() {
        // A separate in-memory Room database makes the test start empty, and nothing persists
        // after close.
        val database = Room.inMemoryDatabaseBuilder(app, StudyDatabase::class.java).build()
        val store = RoomStudyProgressStore(database)
        // Loading an empty store still returns a snapshot, which is then filled with every field
        // the store has to keep.
        val empty = await { store.load(today) }
        val snapshot = empty.copy(
            dailyDeck = DailyDeck(today, listOf("b", "a", "c")),
            assignedIds = setOf("a", "b", "c"),
            introducedIds = setOf("a"),
            reviews = mapOf("a" to ReviewRecord("a", repetitions = 2, intervalDays = 8, ease = 2.4, dueEpochDay = today + 8, lastReviewedEpochDay = today, lastRating = 3)),
            bookmarks = setOf("a", "b"),
            quizCorrect = 2,
            quizTotal = 3,
            completedSessions = 1,
            activeEpochDays = setOf(today - 1, today),
            activeSession = PersistedStudySession("NEW_CARDS", listOf("b", "c"), 1, true),
        )
        // Four attempts at 0, 6, 20 and 30 days back: the 7-day window counts today and today - 6
        // (1 of 2), the 30-day window adds today - 20 (2 of 3), and today - 30 falls outside both.
        await {
            store.save(snapshot)
            store.saveQuizResult(snapshot, QuizAttemptRecord("a", "CLOZE", "x", true, today, 1L))
            store.saveQuizResult(snapshot, QuizAttemptRecord("a", "CLOZE", "y", false, today - 6, 2L))
            store.saveQuizResult(snapshot, QuizAttemptRecord("b", "ORDERING", "z", true, today - 20, 3L))
            store.saveQuizResult(snapshot, QuizAttemptRecord("b", "ORDERING", "w", true, today - 30, 4L))
        }
        // A fresh store over the same database shows the data is read back from the tables, not
        // held by the first store instance.
        val loaded = await { RoomStudyProgressStore(database).load(today) }
        // Apart from the window counts the loaded snapshot equals the saved one, including deck
        // order b, a, c and the active session, and lifetime quizCorrect and quizTotal stay 2 of
        // 3.
        assertEquals(snapshot.copy(quizCorrect7Days = 1, quizTotal7Days = 2, quizCorrect30Days = 2, quizTotal30Days = 3), loaded)

        // Saving fewer bookmarks and no session must delete the old rows, not only add new ones.
        await { store.save(loaded.copy(bookmarks = setOf("b"), activeSession = null)) }
        val again = await { RoomStudyProgressStore(database).load(today) }
        assertEquals(setOf("b"), again.bookmarks)
        assertNull(again.activeSession)
        database.close()
    }

    @Test
    fun settingsRepositoryWritesAndReadsEverySetting() {
        // With onboarded = false the stored settings must read back as the plain UserSettings
        // defaults.
        resetApp(onboarded = false)
        val repository = app.settingsRepository
        assertEquals(UserSettings(), settings())
        // The later calls override the accent, exam date and topics given at onboarding, so the
        // final values are those of the setters.
        await {
            repository.completeOnboarding(VoiceAccent.UK, "2027-02-01", setOf("work"))
            repository.setTheme(ThemeMode.LIGHT)
            repository.setAccent(VoiceAccent.US)
            repository.setSpeechRate(2f)
            repository.setAutoPlay(true)
            repository.setExamDate("2027-03-01")
            repository.setPreferredTopics(setOf("home", "opinion"))
            // Out-of-range inputs are clamped: speech rate 2 becomes 1.25, hour 25 becomes 23 and
            // minute -5 becomes 0.
            repository.setReminder(true, 25, -5)
        }
        assertEquals(
            UserSettings(
                onboardingCompleted = true,
                themeMode = ThemeMode.LIGHT,
                voiceAccent = VoiceAccent.US,
                speechRate = 1.25f,
                reminderEnabled = true,
                reminderHour = 23,
                reminderMinute = 0,
                autoPlay = true,
                examDate = "2027-03-01",
                preferredTopics = setOf("home", "opinion"),
            ),
            settings(),
        )
        // Enabling the reminder through the repository also books the work, at the clamped 23:00.
        assertEquals(LocalTime.of(23, 0), nextRun())
    }
}

