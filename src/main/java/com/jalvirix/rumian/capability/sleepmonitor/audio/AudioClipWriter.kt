package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Writes sound event clips as 16-bit mono WAV files under the app's private files folder, one
 * folder per session. Paths handed out are absolute, as the report and the retention policy read
 * them with File(path).
 */
@Singleton
class AudioClipWriter @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Returns the clip's absolute path and its duration in ms, or null when there is nothing to
     * write or the write fails (a partly written file is removed).
     */
    fun writeWavClip(
        sessionId: Long,
        eventStartTimeMillis: Long,
        pcmData: ShortArray,
        sampleRate: Int
    ): Pair<String, Long>? {
        if (pcmData.isEmpty() || sampleRate <= 0) return null
        val sessionDir = File(File(context.filesDir, CLIP_DIR), "session_$sessionId")
        val file = File(sessionDir, "clip_$eventStartTimeMillis.wav")
        return try {
            sessionDir.mkdirs()
            FileOutputStream(file).use { output ->
                output.write(wavHeader(pcmData.size, sampleRate))
                val body = ByteBuffer.allocate(pcmData.size * BYTES_PER_SAMPLE).order(ByteOrder.LITTLE_ENDIAN)
                body.asShortBuffer().put(pcmData)
                output.write(body.array())
            }
            file.absolutePath to pcmData.size * 1000L / sampleRate
        } catch (throwable: Throwable) {
            Log.e(TAG, "failed to write sound clip", throwable)
            runCatching { file.delete() }
            null
        }
    }

    /**
     * The clip file at path when it exists and holds more than the 44-byte WAV header, else null.
     */
    fun existingClipFile(path: String): File? {
        val file = File(path.trim())
        return file.takeIf { it.isFile && it.length() > WAV_HEADER_BYTES }
    }

    private fun wavHeader(sampleCount: Int, sampleRate: Int): ByteArray {
        val dataBytes = sampleCount * BYTES_PER_SAMPLE
        return ByteBuffer.allocate(WAV_HEADER_BYTES.toInt()).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray(Charsets.US_ASCII))
            putInt(36 + dataBytes)
            put("WAVE".toByteArray(Charsets.US_ASCII))
            put("fmt ".toByteArray(Charsets.US_ASCII))
            putInt(16)
            putShort(1)
            putShort(1)
            putInt(sampleRate)
            putInt(sampleRate * BYTES_PER_SAMPLE)
            putShort(BYTES_PER_SAMPLE.toShort())
            putShort(16)
            put("data".toByteArray(Charsets.US_ASCII))
            putInt(dataBytes)
        }.array()
    }

    companion object {
        private const val TAG = "AudioClipWriter"
        private const val CLIP_DIR = "sleep_audio_clips"
        private const val WAV_HEADER_BYTES = 44L
        private const val BYTES_PER_SAMPLE = 2
    }
}
