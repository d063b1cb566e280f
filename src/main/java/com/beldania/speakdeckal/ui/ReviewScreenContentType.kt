/*
 * Turns a list index into a content type by applying contentType to the record there.
 */
package com.beldania.speakdeckal.ui

import com.beldania.speakdeckal.domain.ReviewRecord

internal class ReviewScreenContentType(
    private val contentType: (ReviewRecord) -> Any?,
    private val items: List<ReviewRecord>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
