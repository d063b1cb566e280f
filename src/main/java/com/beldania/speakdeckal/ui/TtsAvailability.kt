/*
 * Lists the states the speech engine can be in, from startup to failure.
 */
package com.beldania.speakdeckal.ui

enum class TtsAvailability {
    INITIALIZING,
    READY,
    MISSING_LANGUAGE_DATA,
    LANGUAGE_NOT_SUPPORTED,
    UNAVAILABLE,
}
