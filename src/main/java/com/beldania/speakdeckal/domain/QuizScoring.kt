/*
 * Turns answer counts into a QuizScore after clamping them so that 0 ≤ firstTryCorrect ≤ correct ≤
 * total.
 */
package com.beldania.speakdeckal.domain

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object QuizScoring {
    fun calculate(correct: Int, total: Int, firstTryCorrect: Int = correct): QuizScore {
        val safeTotal = total.coerceAtLeast(0)
        val safeCorrect = correct.coerceIn(0, safeTotal)
        val safeFirstTryCorrect = firstTryCorrect.coerceIn(0, safeCorrect)
        return QuizScore(
            correct = safeCorrect,
            total = safeTotal,
            percent = if (safeTotal == 0) 0 else safeCorrect * 100 / safeTotal,
            xp = (safeCorrect * 10 + safeFirstTryCorrect * 5),
        )
    }
}
