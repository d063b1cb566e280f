/*
 * Quiz kinds, each carrying the Korean label shown for it.
 */
package com.beldania.speakdeckal.domain

enum class QuizKind(val labelKo: String) {
    MULTIPLE_CHOICE("뜻 고르기"), CLOZE("빈칸 완성"), PRODUCTION("직접 말하기"),
    LISTENING("듣고 고르기"), ORDERING("문장 배열"), FUNCTIONAL_SELECTION("상황 표현")
}
