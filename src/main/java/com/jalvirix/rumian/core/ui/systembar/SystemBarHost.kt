/*
 * Mirrors a SystemBarState onto an Activity window. Screens call RememberSystemBarStyle, which
 * passes a per-call key, the lifecycle state and the wanted state to the SystemBarsController from
 * LocalSystemBarsController. SystemBarsHost reads the controller's currentState and writes it to
 * the window. An AppliedSystemBars remembered per window records what was last written, so each
 * pass only sets the values that changed.
 */
package com.jalvirix.rumian.core.ui.systembar

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LifecycleEventObserver

@Composable
fun SystemBarsHost(
    activity: Activity,
    controller: SystemBarsController,
) {
    val window = activity.window
    val insetsController = remember(window) {
        WindowInsetsControllerCompat(window, window.decorView)
    }
    val state = controller.currentState.value

    // Its fields start null, so the first pass writes every value and later passes write only
    // changes.
    val appliedState = remember(window) { AppliedSystemBars() }

    SideEffect {
        if (!appliedState.edgeToEdgeInitialized) {
            if (Build.VERSION.SDK_INT < 35) {
                window.statusBarColor = Color.Transparent.toArgb()
            }
            appliedState.edgeToEdgeInitialized = true
        }

        if (appliedState.darkStatusIcons != state.darkStatusBarIcons) {
            // A bar with a light appearance has dark icons, so darkStatusBarIcons maps straight
            // onto this flag.
            insetsController.isAppearanceLightStatusBars = state.darkStatusBarIcons
            appliedState.darkStatusIcons = state.darkStatusBarIcons
        }

        if (appliedState.darkNavigationIcons != state.darkNavigationBarIcons) {
            insetsController.isAppearanceLightNavigationBars = state.darkNavigationBarIcons
            appliedState.darkNavigationIcons = state.darkNavigationBarIcons
        }

        val appliedNavigationBarColor = appliedState.navigationBarColor
        if (appliedNavigationBarColor != state.navigationBarColor) {
            // The window color is only set below API 35.
            if (Build.VERSION.SDK_INT < 35) {
                window.navigationBarColor = state.navigationBarColor.toArgb()
            }
            // This is recorded even from API 35 on, where nothing is written, so later passes skip
            // this block.
            appliedState.navigationBarColor = state.navigationBarColor
        }
    }
}

val LocalSystemBarsController = staticCompositionLocalOf<SystemBarsController> {
    error("SystemBarsController is not provided")
}

@Composable
fun RememberSystemBarStyle(state: SystemBarState) {
    val controller = LocalSystemBarsController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState = lifecycleOwner.lifecycle.currentState
    // The observer lives across recompositions, so it reads the newest state through this holder.
    val currentState by rememberUpdatedState(state)
    // This object is the caller's identity in update and remove.
    val key = remember { Any() }
    SideEffect {
        controller.update(key, lifecycleOwner.lifecycle.currentState, state)
    }
    DisposableEffect(controller, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, _ ->
            controller.update(key, lifecycleOwner.lifecycle.currentState, currentState)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        controller.update(key, lifecycleState, state)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Runs when this leaves composition or when the controller or lifecycle owner changes.
            controller.remove(key)
        }
    }
}
