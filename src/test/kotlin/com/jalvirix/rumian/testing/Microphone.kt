package com.jalvirix.rumian.testing

import kotlin.math.sin
import org.robolectric.shadows.ShadowAudioRecord

/** From now on the microphone hears a steady tone, read at about the pace of a real one; ShadowAudioRecord.clearSource() ends it. */
fun hearSteadyTone() {
    var phase = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            for (i in 0 until size) data[offset + i] = (6000 * sin(phase++ * 0.2)).toInt().toShort()
            Thread.sleep(20)
            return size
        }
    })
}
