/*
 * Data class holding just a bookmarked item's itemId, compared by value.
 */
package com.beldania.speakdeckal.data

data class BookmarkEntity(
    val itemId: String,
)
