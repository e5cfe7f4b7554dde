/*
 * Holds Compose-observable flags for two start-gating dialogs, plus callback slots that the owner
 * wires in. requestStart only runs the installed evaluate callback. Each dialog action clears its
 * own flag first, then may call requestAudioPermission or onReady.
 */
package com.jalvirix.rumian.feature.sleep.optimization

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class SleepStartGateState {
    var showAudioPermissionExplain by mutableStateOf(false)
        internal set

    var showSleepOptimizationPrompt by mutableStateOf(false)
        internal set

    /**
     * These default to no-ops, so calls made before the owner installs real callbacks do nothing.
     */
    internal var evaluate: () -> Unit = {}
    internal var requestAudioPermission: () -> Unit = {}
    internal var onReady: () -> Unit = {}

    fun requestStart() {
        evaluate()
    }

    internal fun confirmAudioPermission() {
        showAudioPermissionExplain = false
        requestAudioPermission()
    }

    internal fun dismissAudioPermission() {
        showAudioPermissionExplain = false
    }

    internal fun continueWithoutOptimization() {
        showSleepOptimizationPrompt = false
        onReady()
    }

    internal fun closeOptimizationPrompt() {
        showSleepOptimizationPrompt = false
    }
}
