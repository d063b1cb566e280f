/*
 * Holds the ordered ids of the study items chosen for one epoch day.
 */
package com.beldania.speakdeckal.domain

data class DailyDeck(
    val epochDay: Long,
    val itemIds: List<String>,
)
