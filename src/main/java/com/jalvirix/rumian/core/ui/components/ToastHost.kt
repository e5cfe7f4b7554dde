/*
 * Shows short text messages as a centered, animated overlay above the app's content. ToastProvider
 * creates one controller, exposes it to its content through a composition local, and stacks
 * ToastHost over that content in one full-size Box. ToastHost collects the controller's events
 * into a single piece of state, and that state alone decides whether the toast is visible and what
 * it says.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

// Must be supplied by ToastProvider; reading it outside one fails.
val LocalToastController = staticCompositionLocalOf<ToastController> {
    error("ToastController not provided")
}

@Composable
fun ToastProvider(
    content: @Composable () -> Unit,
) {
    // remember keeps one controller across recompositions, so the host's effect keeps collecting
    // from the same instance that content reads through the local.
    val controller = remember { ToastController() }
    CompositionLocalProvider(LocalToastController provides controller) {
        Box(Modifier.fillMaxSize()) {
            content()
            // Placed after content in the Box so it draws on top of it.
            ToastHost(controller)
        }
    }
}

@Composable
fun ToastHost(controller: ToastController) {
    val message = remember { mutableStateOf<String?>(null) }

    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val elevations = LocalSleepElevations.current

    // Keyed on controller, so passing a different controller cancels this collection and starts a
    // new one.
    LaunchedEffect(controller) {
        // collectLatest cancels the pending delay when a newer message arrives, so the new text
        // replaces the old one at once and stays a full 1800 ms.
        controller.events.collectLatest {
            message.value = it
            delay(1800)
            message.value = null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = spacing.xxl),
        contentAlignment = Alignment.Center,
    ) {
        // A null or blank message hides the toast, so blank strings are never shown.
        AnimatedVisibility(
            visible = !message.value.isNullOrBlank(),
            enter = fadeIn() + scaleIn(initialScale = 0.96f),
            exit = fadeOut() + scaleOut(targetScale = 0.96f),
        ) {
            val radii = LocalSleepRadii.current
            Surface(
                shape = RoundedCornerShape(radii.lg),
                color = tokens.surfaceElevated,
                contentColor = tokens.textStrong,
                shadowElevation = elevations.overlay,
            ) {
                Text(
                    text = message.value.orEmpty(),
                    modifier = Modifier.padding(horizontal = spacing.xxl, vertical = spacing.lg),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
