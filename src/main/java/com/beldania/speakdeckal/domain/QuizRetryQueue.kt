/*
 * Keeps item ids to retry: a correct answer removes every copy of the id, and a wrong one appends
 * it only once, so [a] then wrong b gives [a, b].
 */
package com.beldania.speakdeckal.domain

object QuizRetryQueue {
    fun afterAnswer(queue: List<String>, itemId: String, correct: Boolean): List<String> = if (correct) {
        queue.filterNot { it == itemId }
    } else if (itemId in queue) {
        queue
    } else {
        queue + itemId
    }
}
