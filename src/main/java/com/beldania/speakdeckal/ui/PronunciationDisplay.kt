/*
 * Pairs a text string with a label string for display.
 */
package com.beldania.speakdeckal.ui

data class PronunciationDisplay(val text: String, val label: String)
