/*
 * Gates the start of sleep recording behind microphone permission and then an optimization guide,
 * with both dialogs driven by one shared state object. rememberSleepStartGate keeps that state
 * across recompositions and reinstalls its callbacks on every composition. evaluate checks
 * permission first, then whether the guide should show, and calls onReady only when neither step
 * blocks. SleepStartGateDialogs reads the two flags on the same state to decide which dialog to
 * show. A granted permission result runs evaluate again.
 */
package com.jalvirix.rumian.feature.sleep.optimization

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.jalvirix.rumian.core.ui.components.SleepTextButton

@Composable
fun rememberSleepStartGate(
    onReady: () -> Unit,
    onPermissionDenied: () -> Unit
): SleepStartGateState {
    val context = LocalContext.current
    // rememberUpdatedState lets the launcher and state lambdas always call the caller's newest
    // callbacks without recreating the state.
    val currentOnReady by rememberUpdatedState(onReady)
    val currentOnPermissionDenied by rememberUpdatedState(onPermissionDenied)
    val state = remember { SleepStartGateState() }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) state.evaluate() else {
            // Hides the explanation dialog on denial so it does not stay open behind the denied
            // callback.
            state.showAudioPermissionExplain = false
            currentOnPermissionDenied()
        }
    }
    state.onReady = { currentOnReady() }
    // If permission is already held, the system prompt is skipped and the checks run again.
    state.requestAudioPermission = {
        if (hasSleepRecordAudioPermission(context)) state.evaluate() else launcher.launch(Manifest.permission.RECORD_AUDIO)
    }
    // Order matters: without permission, only the explanation flag is set, even if the guide is
    // also needed. After permission is granted, evaluate runs again and can reach the optimization
    // prompt.
    state.evaluate = {
        when {
            !hasSleepRecordAudioPermission(context) -> state.showAudioPermissionExplain = true
            shouldShowSleepOptimizationGuide(context) -> state.showSleepOptimizationPrompt = true
            else -> currentOnReady()
        }
    }
    return state
}

@Composable
fun SleepStartGateDialogs(
    state: SleepStartGateState,
    permissionTitle: String = "开启睡眠声音记录",
    permissionDismissText: String = "暂不授权",
    onPermissionDismiss: () -> Unit,
    onOpenOptimization: () -> Unit
) {
    // Outside taps, back presses and the dismiss button all share this lambda, so every dismissal
    // runs the same steps.
    val dismissPermission = {
        state.dismissAudioPermission()
        onPermissionDismiss()
    }
    if (state.showAudioPermissionExplain) {
        AlertDialog(
            onDismissRequest = dismissPermission,
            confirmButton = { SleepTextButton(state::confirmAudioPermission) { Text("继续授权") } },
            dismissButton = { SleepTextButton(dismissPermission) { Text(permissionDismissText) } },
            title = { Text(permissionTitle) },
            text = {
                Text("记录睡眠时，入眠团子会用麦克风统计房间变安静的时间，并累计房间的总体安静情况。录音和观察过程只在本机处理；只有你做『睡眠声境』，并明确选择分享到小镇时，多段眠时占比分布、安静序数等数字才会进入『眠时路』图录。")
            }
        )
    }
    if (state.showSleepOptimizationPrompt) {
        // Confirming closes the prompt before opening optimization. Tapping outside counts as
        // continuing without it.
        AlertDialog(
            onDismissRequest = state::continueWithoutOptimization,
            confirmButton = { SleepTextButton({ state.closeOptimizationPrompt(); onOpenOptimization() }) { Text("去设置") } },
            dismissButton = { SleepTextButton(state::continueWithoutOptimization) { Text("暂不设置") } },
            title = { Text("保持睡眠记录可用") },
            text = { Text("航天定制、REDMAGIC、Sonic、小米澎湃OS、iQOO等ROM上请开启睡眠监测，以免后台限制录音。部分定制系统可能使用本应用未引用的扩展代码接口；这里不会主动读取这类接口。你可以选择继续记录，但系统可能暂停录音或限制后台运行；你也可以随时在『我的』页调整这项设置。") }
        )
    }
}
