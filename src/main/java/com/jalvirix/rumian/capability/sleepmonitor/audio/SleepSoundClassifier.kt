/*
 * Contract for classifying a 16-bit PCM buffer at a given sample rate, with a default context.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

interface SleepSoundClassifier {
    fun classify(
        pcmData: ShortArray,
        sampleRate: Int,
        context: SoundClassificationContext = SoundClassificationContext(),
    ): SoundClassification
}
