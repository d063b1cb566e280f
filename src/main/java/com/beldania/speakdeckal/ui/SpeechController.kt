/*
 * Wraps the Android TextToSpeech engine and publishes its availability as a StateFlow. The
 * constructor starts the engine, and the asynchronous onInit callback sets the ready flag and
 * replays a request that arrived during startup. speak picks a locale from the accent, then sets
 * language and rate before queuing the text, and updates state after each step. Every failure goes
 * through markUnavailable, which clears ready so later calls return false. retryInitialization
 * rebuilds the engine only after a failure, and shutdown releases it.
 */
package com.beldania.speakdeckal.ui

import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import com.beldania.speakdeckal.data.VoiceAccent
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SpeechController(context: Context) : TextToSpeech.OnInitListener {
    private val appContext = context.applicationContext
    private var textToSpeech: TextToSpeech? = null
    private var ready = false
    private var pending: PendingSpeech? = null
    private val _state = MutableStateFlow(TtsState())
    val state: StateFlow<TtsState> = _state.asStateFlow()

    init {
        initialize()
    }

    override fun onInit(status: Int) {
        _state.value = TtsStatusMapper.fromInit(status)
        ready = status == TextToSpeech.SUCCESS
        // The replay runs after ready is set, so it takes the normal path. pending is cleared
        // afterwards even when startup failed.
        if (ready) pending?.let { speak(it.text, it.accent, it.rate) }
        pending = null
    }

    fun speak(text: String, accent: VoiceAccent, rate: Float): Boolean {
        if (text.isBlank()) return false
        if (!ready) {
            // Only a request made during startup is kept, and each one replaces the last, so only
            // the latest is replayed. In failure states the request is dropped.
            if (_state.value.availability == TtsAvailability.INITIALIZING) {
                pending = PendingSpeech(text, accent, rate)
            }
            return false
        }
        val engine = textToSpeech ?: return false
        return runCatching {
            val locale = when (accent) {
                VoiceAccent.US -> Locale.US
                VoiceAccent.UK -> Locale.UK
            }
            val languageStatus = engine.setLanguage(locale)
            _state.value = TtsStatusMapper.fromLanguage(languageStatus)
            // runCatching is inline, so this return leaves speak itself and is not caught as a
            // failure.
            if (_state.value.availability != TtsAvailability.READY) return false
            // Clamps the rate, so 1.5 becomes 1.25 and 0.5 becomes 0.75.
            if (engine.setSpeechRate(rate.coerceIn(0.75f, 1.25f)) == TextToSpeech.ERROR) {
                markUnavailable("음성 엔진이 재생 속도 설정을 적용하지 못했습니다.")
                return false
            }
            // QUEUE_FLUSH cuts off any speech already playing. The nanoTime suffix gives each
            // utterance its own id.
            val result = engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speakdeck-${System.nanoTime()}")
            if (result != TextToSpeech.SUCCESS) {
                markUnavailable("음성 엔진이 발음 재생 요청을 처리하지 못했습니다.")
            }
            result == TextToSpeech.SUCCESS
        }.getOrElse {
            markUnavailable("음성 엔진과 연결이 끊어졌습니다. 다시 시도해 주세요.")
            false
        }
    }

    /**
     * Returns true if either the data installer or the TTS settings screen could be started.
     * NEW_TASK is needed because the application context is not an activity.
     */
    fun openTtsDataInstaller(): Boolean {
        val dataInstall = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return runCatching { appContext.startActivity(dataInstall); true }.getOrElse {
            // Fall back to the system TTS settings screen when the installer can't be opened.
            runCatching {
                appContext.startActivity(Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            }.getOrDefault(false)
        }
    }

    fun retryInitialization() {
        // Skips rebuilding an engine that works or is still starting. Language failures also pass
        // this check and rebuild the engine.
        if (_state.value.availability == TtsAvailability.READY || _state.value.availability == TtsAvailability.INITIALIZING) return
        runCatching { textToSpeech?.shutdown() }
        initialize()
    }

    fun stop() { textToSpeech?.stop() }

    fun shutdown() {
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        ready = false
    }

    private fun initialize() {
        ready = false
        _state.value = TtsState()
        // The constructor returns at once and onInit arrives later. If the constructor throws, the
        // engine stays null and speak returns false.
        textToSpeech = runCatching { TextToSpeech(appContext, this) }.getOrElse {
            markUnavailable("기기에서 Android 음성 엔진을 열 수 없습니다.")
            null
        }
    }

    private fun markUnavailable(message: String) {
        ready = false
        _state.value = TtsState(TtsAvailability.UNAVAILABLE, message)
    }

    private data class PendingSpeech(val text: String, val accent: VoiceAccent, val rate: Float)
}
