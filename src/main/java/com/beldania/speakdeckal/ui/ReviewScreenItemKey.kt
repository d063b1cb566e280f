/*
 * Turns a list index into an item key by applying key to the record there.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.domain.ReviewRecord

internal class ReviewScreenItemKey(
    private val key: (ReviewRecord) -> Any,
    private val items: List<ReviewRecord>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
