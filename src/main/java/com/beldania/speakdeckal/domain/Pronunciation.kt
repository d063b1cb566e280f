/*
 * US and UK IPA transcriptions, each empty by default.
 */
package com.beldania.speakdeckal.domain

data class Pronunciation(
    val usIpa: String = "",
    val ukIpa: String = "",
)
