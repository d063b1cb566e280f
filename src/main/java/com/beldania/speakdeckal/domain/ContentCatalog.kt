package com.beldania.speakdeckal.domain

/**
 * The parsed content file. itemValidationErrors lists skipped items; warnings are notes that
 * leave the catalog usable.
 */
data class ContentCatalog(
    val schemaVersion: Int = 1,
    val generatedAt: String = "",
    val contentLicense: ContentLicense = ContentLicense(),
    val items: List<StudyItem>,
    val itemValidationErrors: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
)
