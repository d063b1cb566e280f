/*
 * Immutable progress through an ordered list of item ids. When the index moves past the end, the
 * session is complete and currentId becomes null.
 */
package com.beldania.speakdeckal.ui

data class StudySession(
    val mode: SessionMode,
    val itemIds: List<String>,
    val index: Int = 0,
    val revealed: Boolean = false,
) {
    val currentId: String? get() = itemIds.getOrNull(index)
    val complete: Boolean get() = index >= itemIds.size
}
