/*
 * Tracks one recording session as immutable state: started enters recording, tick counts seconds
 * and finished leaves recording.
 */
package com.beldania.speakdeckal.ui

// Recordings are capped at 60 seconds.
data class RecordingSessionState(
    val recording: Boolean = false,
    val hasRecording: Boolean = false,
    val elapsedSeconds: Int = 0
) {
    /**
     * A failed start returns the same state, so any earlier hasRecording stays.
     */
    fun started(success: Boolean): RecordingSessionState =
        if (success) copy(recording = true, elapsedSeconds = 0) else this

    /**
     * For example, 59 becomes 60 and 60 stays 60.
     */
    fun tick(): RecordingSessionState =
        if (recording) copy(elapsedSeconds = (elapsedSeconds + 1).coerceAtMost(60)) else this

    /**
     * hasRecording follows success, so a failed stop clears an earlier recording flag.
     */
    fun finished(success: Boolean): RecordingSessionState =
        copy(
            recording = false,
            hasRecording = success,
            elapsedSeconds = elapsedSeconds.coerceAtMost(60)
        )

    val shouldAutoStop: Boolean
        get() = recording && elapsedSeconds >= 60
}
