/*
 * Returns null for any review record and ignores the record.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.domain.ReviewRecord

internal object ReviewScreenItemsNullKey : Function1<ReviewRecord, Nothing?> {
    override fun invoke(item: ReviewRecord): Nothing? = null
}
