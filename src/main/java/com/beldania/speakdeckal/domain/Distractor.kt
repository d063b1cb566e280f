package com.beldania.speakdeckal.domain

/** A wrong-answer option with a Korean explanation. */
data class Distractor(
    val answer: String,
    val reasonKo: String = "",
)
