package com.beldania.speakdeckal.domain

/**
 * One word of an ordering quiz; id tells apart two tokens with the same text.
 */
data class OrderingToken(
    val id: String,
    val text: String,
)
