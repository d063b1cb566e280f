/*
 * Exposes a property reference to ReviewRecord's due epoch day.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.domain.ReviewRecord

internal val reviewRecordDueEpochDay = ReviewRecord::dueEpochDay
