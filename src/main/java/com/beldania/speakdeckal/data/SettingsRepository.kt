/*
 * Persists user preferences in a Preferences DataStore and exposes them as a Flow of UserSettings
 * that emits again whenever the store changes. Each setter runs one edit transaction. Reads fall
 * back to defaults for missing keys and clamp speech rate and reminder time into fixed ranges, so
 * out-of-range stored values still read as valid. Turning the reminder on or off also schedules or
 * cancels it through ReminderScheduler once the values are saved.
 */
package com.beldania.speakdeckal.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate creates the store once and reuses it, so every Context reading
 * this property shares one store for this file name.
 */
internal val Context.userSettingsDataStore: DataStore<Preferences> by preferencesDataStore("user_settings")

private inline fun <reified T : Enum<T>> String.enumOrNull(): T? =
    enumValues<T>().firstOrNull { it.name.lowercase() == lowercase() || it.name == this }

class SettingsRepository(private val context: Context) : UserSettingsStore {

    /**
     * Unknown or missing theme and accent names fall back to SYSTEM and US, and values are clamped
     * on read: a stored speech rate of 2.0 reads as 1.25, and a stored hour of 25 reads as 23.
     */
    override val settings: Flow<UserSettings> = context.userSettingsDataStore.data.map { preferences ->
        UserSettings(
            onboardingCompleted = preferences[Keys.ONBOARDING] ?: false,
            themeMode = preferences[Keys.THEME]?.let { name ->
                ThemeMode.values().firstOrNull { it.name == name }
            } ?: ThemeMode.SYSTEM,
            voiceAccent = preferences[Keys.ACCENT]?.let { name ->
                VoiceAccent.values().firstOrNull { it.name == name }
            } ?: VoiceAccent.US,
            speechRate = (preferences[Keys.SPEECH_RATE] ?: 1.0f).coerceIn(0.75f, 1.25f),
            reminderEnabled = preferences[Keys.REMINDER] ?: false,
            reminderHour = (preferences[Keys.REMINDER_HOUR] ?: 20).coerceIn(0, 23),
            reminderMinute = (preferences[Keys.REMINDER_MINUTE] ?: 0).coerceIn(0, 59),
            autoPlay = preferences[Keys.AUTO_PLAY] ?: false,
            examDate = preferences[Keys.EXAM_DATE] ?: "",
            preferredTopics = preferences[Keys.PREFERRED_TOPICS] ?: emptySet(),
        )
    }

    override suspend fun completeOnboarding(
        accent: VoiceAccent,
        examDate: String,
        preferredTopics: Set<String>,
    ) {
        // All four keys are written in one edit, so observers never see onboarding marked complete
        // without the accent, exam date and topics that go with it.
        context.userSettingsDataStore.edit {
            it[Keys.ONBOARDING] = true
            it[Keys.ACCENT] = accent.name
            it[Keys.EXAM_DATE] = examDate
            it[Keys.PREFERRED_TOPICS] = preferredTopics
        }
    }

    override suspend fun setTheme(mode: ThemeMode) {
        // Stored by enum name and matched exactly when read, so renaming a ThemeMode constant
        // makes older saved values read as SYSTEM.
        context.userSettingsDataStore.edit { it[Keys.THEME] = mode.name }
    }

    override suspend fun setAccent(accent: VoiceAccent) {
        context.userSettingsDataStore.edit { it[Keys.ACCENT] = accent.name }
    }

    override suspend fun setSpeechRate(rate: Float) {
        // Clamped on write as well as on read, so for example 0.5 is stored as 0.75.
        context.userSettingsDataStore.edit { it[Keys.SPEECH_RATE] = rate.coerceIn(0.75f, 1.25f) }
    }

    override suspend fun setAutoPlay(enabled: Boolean) {
        context.userSettingsDataStore.edit { it[Keys.AUTO_PLAY] = enabled }
    }

    override suspend fun setExamDate(date: String) {
        context.userSettingsDataStore.edit { it[Keys.EXAM_DATE] = date }
    }

    override suspend fun setPreferredTopics(topics: Set<String>) {
        context.userSettingsDataStore.edit { it[Keys.PREFERRED_TOPICS] = topics }
    }

    override suspend fun setReminder(enabled: Boolean, hour: Int, minute: Int) {
        val safeHour = hour.coerceIn(0, 23)
        val safeMinute = minute.coerceIn(0, 59)
        context.userSettingsDataStore.edit {
            it[Keys.REMINDER] = enabled
            it[Keys.REMINDER_HOUR] = safeHour
            it[Keys.REMINDER_MINUTE] = safeMinute
        }
        // Scheduling happens after the edit and uses the clamped values, so the alarm matches what
        // the settings flow reports; hour 30 schedules at 23.
        if (enabled) ReminderScheduler.schedule(context, safeHour, safeMinute) else ReminderScheduler.cancel(context)
    }

    /**
     * These strings are the stored key names; renaming one abandons the value saved under the old
     * name, which then reads as its default.
     */
    private object Keys {
        val ONBOARDING = booleanPreferencesKey("onboarding_completed")
        val THEME = stringPreferencesKey("theme_mode")
        val ACCENT = stringPreferencesKey("voice_accent")
        val SPEECH_RATE = floatPreferencesKey("speech_rate")
        val REMINDER = booleanPreferencesKey("reminder_enabled")
        val REMINDER_HOUR = intPreferencesKey("reminder_hour")
        val REMINDER_MINUTE = intPreferencesKey("reminder_minute")
        val AUTO_PLAY = booleanPreferencesKey("auto_play")
        val EXAM_DATE = stringPreferencesKey("exam_date")
        val PREFERRED_TOPICS = stringSetPreferencesKey("preferred_topics")
    }
}
