package com.beldania.speakdeckal.ui

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import java.io.File

class SpeakingRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var outputFile: File? = null

    fun start(): Boolean {
        // Refuses a second start while a recording is active.
        if (recorder != null) return false
        stopPlayback()
        var nextFile: File? = null
        var nextRecorder: MediaRecorder? = null
        return try {
            nextFile = File.createTempFile("speaking-practice-", ".m4a", context.cacheDir)
            nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
            nextRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(96_000)
                setAudioSamplingRate(44_100)
                setOutputFile(nextFile.absolutePath)
                prepare()
                start()
            }
            // The previous take is deleted only after the new recorder starts, so a failed start
            // keeps it playable.
            outputFile?.delete()
            recorder = nextRecorder
            outputFile = nextFile
            true
        } catch (_: Throwable) {
            // Release may throw itself; runCatching keeps cleanup going so the temp file is still
            // removed.
            runCatching { nextRecorder?.release() }
            nextFile?.delete()
            false
        }
    }

    fun stop(): Boolean {
        val activeRecorder = recorder ?: return false
        // MediaRecorder.stop() throws when no valid data was captured, such as stopping too soon.
        // That take is discarded below.
        val stopped = runCatching { activeRecorder.stop() }.isSuccess
        runCatching { activeRecorder.release() }
        recorder = null
        val file = outputFile
        val hasRecording = stopped && file != null && file.exists() && file.length() > 0L
        if (!hasRecording) {
            outputFile?.delete()
            outputFile = null
        }
        return hasRecording
    }

    fun play(): Boolean {
        val file = outputFile ?: return false
        if (!file.exists()) return false
        stopPlayback()
        val nextPlayer = MediaPlayer()
        return try {
            nextPlayer.setDataSource(file.absolutePath)
            nextPlayer.prepare()
            // Completion and error both tear the player down. Returning true marks the error as
            // handled.
            nextPlayer.setOnCompletionListener { stopPlayback() }
            nextPlayer.setOnErrorListener { _, _, _ ->
                stopPlayback()
                true
            }
            player = nextPlayer
            nextPlayer.start()
            true
        } catch (_: Throwable) {
            // player is assigned before start(), so a failure there must clear it before release.
            if (player === nextPlayer) player = null
            runCatching { nextPlayer.release() }
            false
        }
    }

    fun release() {
        // Stops an active recording first so its recorder is released before the file is deleted.
        if (recorder != null) stop()
        stopPlayback()
        outputFile?.delete()
        outputFile = null
    }

    private fun stopPlayback() {
        player?.let { active ->
            runCatching { active.stop() }
            runCatching { active.release() }
        }
        player = null
    }
}
