/*
 * Holds user preferences as an immutable value whose defaults suit a fresh install: onboarding not
 * done, system theme, US accent, rate 1, and reminder off but preset to 20:00.
 */
package com.beldania.speakdeckal.data

data class UserSettings(
    val onboardingCompleted: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val voiceAccent: VoiceAccent = VoiceAccent.US,
    val speechRate: Float = 1f,
    val reminderEnabled: Boolean = false,
    val reminderHour: Int = 20,
    val reminderMinute: Int = 0,
    val autoPlay: Boolean = false,
    val examDate: String = "",
    val preferredTopics: Set<String> = emptySet(),
)
