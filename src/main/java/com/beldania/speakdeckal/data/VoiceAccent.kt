package com.beldania.speakdeckal.data

/**
 * Stored by name in the settings, so renaming a constant resets saved choices.
 */
enum class VoiceAccent { US, UK }
