/*
 * Holds the app-wide data objects and re-arms the daily reminder at start-up. The content,
 * progress and settings repositories are created lazily on first access, so assets and the
 * database are not opened until something asks for them. onCreate starts a background coroutine
 * that reads the settings and, if the reminder is enabled, asks ReminderScheduler to schedule it
 * at the stored hour and minute.
 */
package com.beldania.speakdeckal

import android.app.Application
import androidx.work.Configuration
import com.beldania.speakdeckal.data.AssetContentRepository
import com.beldania.speakdeckal.data.ReminderScheduler
import com.beldania.speakdeckal.data.RoomStudyProgressStore
import com.beldania.speakdeckal.data.SettingsRepository
import com.beldania.speakdeckal.data.StudyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SpeakDeckApplication : Application(), Configuration.Provider {
    /**
     * Lets WorkManager start on first use where the manifest's start-up provider has not run.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    val contentRepository: AssetContentRepository by lazy { AssetContentRepository(this) }
    val progressStore: RoomStudyProgressStore by lazy { RoomStudyProgressStore(StudyDatabase.get(this)) }
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(this) }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the scope is never
     * cancelled, so it lasts as long as the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // Re-arm the daily reminder on app start if the user has it enabled.
        applicationScope.launch {
            // first() reads only the current settings, so later changes to them do not run this
            // block again.
            val settings = settingsRepository.settings.first()
            if (settings.reminderEnabled) {
                ReminderScheduler.ensureScheduled(
                    this@SpeakDeckApplication,
                    settings.reminderHour,
                    settings.reminderMinute,
                )
            }
        }
    }
}
