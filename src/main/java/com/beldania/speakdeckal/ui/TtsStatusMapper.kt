/*
 * Turns TextToSpeech integer status codes into TtsState values with user-facing messages. fromInit
 * treats every code other than SUCCESS as UNAVAILABLE.
 */
package com.beldania.speakdeckal.ui

import android.speech.tts.TextToSpeech

object TtsStatusMapper {
    fun fromInit(status: Int): TtsState = when (status) {
        TextToSpeech.SUCCESS -> TtsState(TtsAvailability.READY, "발음 듣기를 사용할 수 있어요.")
        else -> TtsState(
            TtsAvailability.UNAVAILABLE,
            "기기에서 Android 음성 엔진을 시작할 수 없습니다.",
        )
    }

    /**
     * Only the missing-data and not-supported codes count as failures. Every other code returned
     * by setLanguage maps to READY.
     */
    fun fromLanguage(status: Int): TtsState = when (status) {
        TextToSpeech.LANG_MISSING_DATA -> TtsState(
            TtsAvailability.MISSING_LANGUAGE_DATA,
            "선택한 영어 음성 데이터가 설치되어 있지 않습니다.",
        )
        TextToSpeech.LANG_NOT_SUPPORTED -> TtsState(
            TtsAvailability.LANGUAGE_NOT_SUPPORTED,
            "현재 음성 엔진이 선택한 영어 발음을 지원하지 않습니다.",
        )
        else -> TtsState(TtsAvailability.READY, "발음 듣기를 사용할 수 있어요.")
    }
}
