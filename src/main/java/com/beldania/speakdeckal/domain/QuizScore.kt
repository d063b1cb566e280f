/*
 * Result produced by QuizScoring.calculate, with clamped counts, an integer percent and xp.
 */
package com.beldania.speakdeckal.domain

data class QuizScore(
    val correct: Int,
    val total: Int,
    val percent: Int,
    val xp: Int,
)
