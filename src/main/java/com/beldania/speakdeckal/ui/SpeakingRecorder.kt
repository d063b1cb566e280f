/*
 * Records spoken practice from the microphone into a cache file, plays it back, and provides a
 * Compose card that drives both. SpeakingRecorder holds at most one MediaRecorder, one MediaPlayer
 * and the current output file. start replaces the previous file only after the new recorder is
 * running, stop keeps the file only when it holds data, and release tears everything down.
 * SpeakingPracticeCard keeps a RecordingSessionState alongside the recorder, asks for RECORD_AUDIO
 * before the first start, and runs a one-second tick loop while recording. It also releases the
 * recorder when the card leaves composition.
 */
package com.beldania.speakdeckal.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.delay

class SpeakingRecorder(private val context: Context) {
    /**
     * Non-null only while recording, and start refuses to begin while it is set.
     */
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    /**
     * The last kept recording: play reads it, and start, stop and release may delete it.
     */
    private var outputFile: File? = null

    fun start(): Boolean {
        if (recorder != null) return false
        // Playback stops first so the old file is not being read when it is deleted below.
        stopPlayback()
        // These locals are declared outside try so the catch block can clean up a partly built
        // recorder or file.
        var nextFile: File? = null
        var nextRecorder: MediaRecorder? = null
        return try {
            nextFile = File.createTempFile("speaking-practice-", ".m4a", context.cacheDir)
            // MediaRecorder(Context) exists only from API 31 (S), so older devices use the
            // no-argument constructor.
            nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
            // MediaRecorder requires this order: source, then format, then encoder and file, then
            // prepare and start. Calling them out of order throws IllegalStateException.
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
            // The previous recording is deleted only after the new one has started, so a failed
            // start leaves it playable.
            outputFile?.delete()
            recorder = nextRecorder
            outputFile = nextFile
            true
        } catch (_: Throwable) {
            // Any setup failure releases the half-built recorder and removes its temp file, and
            // earlier fields stay untouched.
            runCatching { nextRecorder?.release() }
            nextFile?.delete()
            false
        }
    }

    fun stop(): Boolean {
        val activeRecorder = recorder ?: return false
        // MediaRecorder.stop throws when no valid data was captured, for example right after
        // start, and that case counts as no recording.
        val stopped = runCatching { activeRecorder.stop() }.isSuccess
        runCatching { activeRecorder.release() }
        recorder = null
        val file = outputFile
        // A file is kept only if stop succeeded and the file is non-empty. Otherwise it is
        // deleted, so play then returns false.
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
        // Any running playback is released before a new player is made, so at most one MediaPlayer
        // is held.
        stopPlayback()
        val nextPlayer = MediaPlayer()
        return try {
            nextPlayer.setDataSource(file.absolutePath)
            nextPlayer.prepare()
            // Completion and error both release the player. Returning true from the error listener
            // marks the error as handled, so completion is not also reported.
            nextPlayer.setOnCompletionListener { stopPlayback() }
            nextPlayer.setOnErrorListener { _, _, _ ->
                stopPlayback()
                true
            }
            // player is assigned before start so that the listeners' stopPlayback finds and
            // releases this instance.
            player = nextPlayer
            nextPlayer.start()
            true
        } catch (_: Throwable) {
            if (player === nextPlayer) player = null
            runCatching { nextPlayer.release() }
            false
        }
    }

    /**
     * After release, play returns false until a new recording is made.
     */
    fun release() {
        if (recorder != null) stop()
        stopPlayback()
        outputFile?.delete()
        outputFile = null
    }

    /**
     * stop and release are wrapped separately so that a player in an error state is still released
     * and cleared.
     */
    private fun stopPlayback() {
        player?.let { active ->
            runCatching { active.stop() }
            runCatching { active.release() }
        }
        player = null
    }
}

/**
 * Shows the speaking card for expression and wires its buttons to one SpeakingRecorder that is
 * kept across recompositions.
 */
@Composable
fun SpeakingPracticeCard(expression: String) {
    val context = LocalContext.current
    val recorder = remember { SpeakingRecorder(context) }
    // Permission is read once at first composition and later updated from the launcher result.
    var permissionGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    var state by remember { mutableStateOf(RecordingSessionState()) }
    // A grant from the dialog starts recording at once, so the user does not have to tap again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        permissionGranted = granted
        if (granted) state = state.started(recorder.start())
    }
    // Disposal stops any recording and playback and deletes the temp file when the card leaves
    // composition.
    DisposableEffect(Unit) { onDispose { recorder.release() } }
    // Ticks once a second while recording and stops when the session reaches its limit.
    LaunchedEffect(state.recording) {
        // The effect is keyed on state.recording, so it restarts or cancels when recording flips,
        // and the loop exits once finished clears recording.
        while (state.recording) {
            delay(1_000)
            state = state.tick()
            // After 60 ticks, elapsedSeconds is 60, shouldAutoStop is true, and finished ends the
            // session with stop's result.
            if (state.shouldAutoStop) state = state.finished(recorder.stop())
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("30–60초 말하기", style = MaterialTheme.typography.titleLarge)
            Text("‘$expression’을 활용해 경험·비교·이유를 이어 말한 뒤 내 발음을 직접 들어보세요. 자동 등급 판정은 하지 않아요.")
            // The timer line appears only while recording and shows elapsed seconds against the
            // 60-second cap.
            if (state.recording) {
                Text("녹음 중 · ${state.elapsedSeconds}초 / 60초", color = MaterialTheme.colorScheme.error)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // When idle, the main button starts recording, or requests RECORD_AUDIO first if
                // it is not granted. While recording, the button stops the recording instead.
                if (!state.recording) {
                    Button(
                        onClick = { if (permissionGranted) state = state.started(recorder.start()) else permissionLauncher.launch(Manifest.permission.RECORD_AUDIO) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(if (state.hasRecording) "다시 녹음" else "녹음 시작")
                    }
                } else {
                    Button(onClick = { state = state.finished(recorder.stop()) }, modifier = Modifier.weight(1f)) { Text("녹음 끝내기") }
                }
                // Playback is enabled only when a kept recording exists and nothing is being
                // recorded, and play's false result is ignored.
                OutlinedButton(
                    onClick = { recorder.play() },
                    modifier = Modifier.weight(1f),
                    enabled = state.hasRecording && !state.recording,
                ) { Text("내 녹음 듣기") }
            }
        }
    }
}
