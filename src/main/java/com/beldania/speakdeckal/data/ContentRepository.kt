/*
 * Suspending source of a ContentCatalog; load must run inside a coroutine.
 */
package com.beldania.speakdeckal.data

import com.beldania.speakdeckal.domain.ContentCatalog

interface ContentRepository {
    suspend fun load(): ContentCatalog
}
