/*
 * Declares two session modes, new cards and due reviews.
 */
package com.beldania.speakdeckal.ui

enum class SessionMode {
    NEW_CARDS,
    DUE_REVIEWS
}
