/*
 * Lists the four main tabs, each with its Korean display label.
 */
package com.beldania.speakdeckal.ui

enum class MainTab(val labelKo: String) {
    TODAY("오늘"),
    REVIEW("복습"),
    EXPLORE("탐색"),
    PROGRESS("진도"),
}
