/*
 * An English example with an optional Korean translation and label.
 */
package com.beldania.speakdeckal.domain

data class ExampleSentence(
    val en: String,
    val ko: String = "",
    val label: String = "",
)
