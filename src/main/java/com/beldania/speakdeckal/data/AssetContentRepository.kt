/*
 * Loads the content catalog from bundled assets on the IO dispatcher, trying two asset paths in
 * turn and parsing the first one that opens. A total other than 3000 items adds a warning to the
 * catalog instead of failing. If neither path exists, it throws ContentFormatException carrying
 * the last not-found error as its cause.
 */
package com.beldania.speakdeckal.data

import android.content.Context
import com.beldania.speakdeckal.domain.ContentCatalog
import java.io.BufferedReader
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AssetContentRepository(
    private val context: Context,
    private val parser: ContentParser = ContentParser(),
) : ContentRepository {
    override suspend fun load(): ContentCatalog = withContext(Dispatchers.IO) {
        // Keeps the latest FileNotFoundException so the final exception can report why the last
        // path failed.
        var lastError: Throwable? = null
        // Try each candidate asset path in order; a missing file falls through to the next one.
        for (assetPath in listOf("content/items.json", "items.json")) {
            try {
                val raw = context.assets.open(assetPath)
                    .bufferedReader()
                    .use(BufferedReader::readText)
                val catalog = parser.parse(raw)
                val warnings = mutableListOf<String>()
                // For example, 2998 parsed items append "expected 3000 items, found 2998" after
                // any warnings the parser produced.
                if (catalog.items.size != 3_000) {
                    warnings += "expected 3000 items, found ${catalog.items.size}"
                }
                return@withContext catalog.copy(warnings = catalog.warnings + warnings)
            } catch (error: FileNotFoundException) {
                lastError = error
            }
        }
        throw ContentFormatException(
            "학습 콘텐츠를 찾을 수 없습니다. assets/content/items.json을 확인해 주세요.",
            lastError,
        )
    }
}
