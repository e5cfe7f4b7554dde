/*
 * Handles one press of a hold-to-stop control. On touch-down it sets pressing, zeroes progress,
 * clicks, vibrates and starts runHoldProgress in a job kept in holdJob. On lift or cancel that job
 * is cancelled: an unfinished hold animates progress back to zero, and a finished one just resets
 * it.
 */
package com.jalvirix.rumian.feature.sleep

import android.view.SoundEffectConstants
import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.handleHoldToStopGesture(
    view: View,
    haptic: HapticFeedback,
    scope: CoroutineScope,
    completed: MutableState<Boolean>,
    pressing: MutableState<Boolean>,
    progress: MutableFloatState,
    holdJob: MutableState<Job?>,
    holdDurationMs: Long,
    onStop: () -> Unit
) {
    writeCompleted(completed, false)
    awaitFirstDown(requireUnconsumed = false)
    writePressing(pressing, true)
    writeProgress(progress, 0f)
    view.playSoundEffect(SoundEffectConstants.CLICK)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // Cancels any earlier hold or release job so only one coroutine writes progress at a time.
    readHoldJob(holdJob)?.cancel()
    writeHoldJob(
        holdJob,
        scope.launch {
            runHoldProgress(holdDurationMs, onStop, progress, completed, pressing)
        }
    )
    waitForUpOrCancellation()
    readHoldJob(holdJob)?.cancel()
    // Here only runHoldProgress sets completed to true, so false means the press ended before the
    // hold finished.
    if (!readCompleted(completed)) {
        writePressing(pressing, false)
        writeHoldJob(holdJob, scope.launch { animateProgressRelease(progress) })
    } else {
        writeProgress(progress, 0f)
    }
}
