package com.beldania.speakdeckal.data

/**
 * A study session as stored: mode is the SessionMode's name, index the current card.
 */
data class PersistedStudySession(
    val mode: String,
    val itemIds: List<String>,
    val index: Int,
    val revealed: Boolean,
)
