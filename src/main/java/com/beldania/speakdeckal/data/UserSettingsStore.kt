/*
 * Settings are read as a Flow of UserSettings and changed through suspend setters, one per
 * preference group. completeOnboarding sets the accent, exam date and topics in a single call.
 */
package com.beldania.speakdeckal.data

import kotlinx.coroutines.flow.Flow

interface UserSettingsStore {
    val settings: Flow<UserSettings>
    suspend fun setTheme(mode: ThemeMode)
    suspend fun setAccent(accent: VoiceAccent)
    suspend fun setSpeechRate(rate: Float)
    suspend fun setReminder(enabled: Boolean, hour: Int, minute: Int)
    suspend fun setAutoPlay(enabled: Boolean)
    suspend fun completeOnboarding(accent: VoiceAccent, examDate: String, preferredTopics: Set<String>)
    suspend fun setExamDate(date: String)
    suspend fun setPreferredTopics(topics: Set<String>)
}
