/*
 * Four rating levels, each carrying a fixed integer from 1 to 4 and a text label.
 */
package com.beldania.speakdeckal.domain

enum class ReviewRating(val wireValue: Int, val labelKo: String) {
    AGAIN(1, "다시"),
    HARD(2, "어려움"),
    GOOD(3, "알겠음"),
    EASY(4, "쉬움"),
}
