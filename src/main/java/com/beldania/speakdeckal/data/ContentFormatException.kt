/*
 * IllegalArgumentException subtype for content load failures, optionally wrapping an underlying
 * cause.
 */
package com.beldania.speakdeckal.data

class ContentFormatException(message: String, cause: Throwable? = null) :
    IllegalArgumentException(message, cause)
