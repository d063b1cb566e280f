package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.data.PersistedStudySession

private fun StudySession.toPersisted(): PersistedStudySession =
    PersistedStudySession(
        mode = mode.name,
        itemIds = itemIds,
        index = index,
        revealed = revealed,
    )

/**
 * Drops ids missing from validIds. Returns null if none remain or the mode name is unknown. The
 * index is clamped, so 4 becomes 1 when two ids remain.
 */
private fun PersistedStudySession.toUiSession(validIds: Set<String>): StudySession? {
    val restoredIds = itemIds.filter { it in validIds }
    if (restoredIds.isEmpty()) return null
    val restoredMode = runCatching { SessionMode.valueOf(mode) }.getOrNull() ?: return null
    return StudySession(
        mode = restoredMode,
        itemIds = restoredIds,
        index = index.coerceIn(0, restoredIds.lastIndex),
        revealed = revealed,
    )
}
