/*
 * Pairs an availability with a Korean message. The defaults describe an engine that is still
 * starting.
 */
package com.beldania.speakdeckal.ui

data class TtsState(
    val availability: TtsAvailability = TtsAvailability.INITIALIZING,
    val messageKo: String = "음성 엔진을 준비하고 있어요.",
) {
    /**
     * False only for INITIALIZING and READY.
     */
    val needsUserAction: Boolean
        get() = availability in setOf(
            TtsAvailability.MISSING_LANGUAGE_DATA,
            TtsAvailability.LANGUAGE_NOT_SUPPORTED,
            TtsAvailability.UNAVAILABLE,
        )
}
