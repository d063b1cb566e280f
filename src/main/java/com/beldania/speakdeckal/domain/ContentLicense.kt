package com.beldania.speakdeckal.domain

/**
 * Licence notes shipped with the content; every field defaults to empty.
 */
data class ContentLicense(
    val originalContent: String = "",
    val cefrClassification: String = "",
    val details: String = "",
    val summary: String = "",
)
