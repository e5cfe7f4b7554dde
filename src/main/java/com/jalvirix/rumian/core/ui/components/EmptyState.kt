/*
 * Renders a centered placeholder for pages with no content or a failed load: an icon, a title, a
 * description and an optional action below them. EmptyState lays out the pieces, and
 * PageStateOverlay wraps it to fill the screen and turns an optional retry callback into a
 * text-button action. Colours and spacing default to values read from the theme's
 * CompositionLocals.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * The default colour arguments are read from LocalSleepTokens when the call is composed, so they
 * follow whichever theme tokens are provided where EmptyState is used.
 */
@Composable
fun EmptyState(
    state: EmptyStateUi,
    modifier: Modifier = Modifier,
    iconSize: Dp = 64.dp,
    horizontalPadding: Dp = 32.dp,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    descColor: Color = LocalSleepTokens.current.textWeak,
    iconSpacing: Dp = 16.dp,
    textSpacing: Dp = 6.dp,
    action: (@Composable () -> Unit)? = null,
) {
    val spacing = LocalSleepSpacing.current
    // Only horizontal padding is applied here, and the Box sizes itself from the caller's
    // modifier, so EmptyState centers its column only within whatever space that modifier gives
    // it.
    Box(
        modifier = modifier.padding(
            horizontal = horizontalPadding,
        ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the title and description.
            Image(
                painter = painterResource(state.iconRes),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
            )

            Spacer(Modifier.height(iconSpacing))

            Text(
                text = state.title,
                color = titleColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleSmall
            )

            Spacer(Modifier.height(textSpacing))

            Text(
                text = state.desc,
                color = descColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            // The xl gap is added only together with the action, so a state without an action ends
            // at the description with no trailing space.
            if (action != null) {
                Spacer(Modifier.height(spacing.xl))
                action()
            }
        }
    }
}

@Composable
fun PageStateOverlay(
    state: EmptyStateUi,
    modifier: Modifier = Modifier,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    descColor: Color = LocalSleepTokens.current.textWeak,
    onRetry: (() -> Unit)? = null,
    retryText: String = "重试",
) {
    // Retry button is only shown when a retry callback is supplied
    val retryAction: (@Composable () -> Unit)? = onRetry?.let { retry ->
        @Composable {
            // The 40.dp minimum height keeps the retry button at least that tall even when
            // retryText is short.
            SleepTextButton(retry, Modifier.defaultMinSize(minHeight = 40.dp)) {
                Text(
                    text = retryText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
    // fillMaxSize comes before windowInsetsPadding, so the overlay takes the whole screen and then
    // centers its content inside the safe drawing area, clear of system bars and cutouts.
    EmptyState(
        state = state,
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        titleColor = titleColor,
        descColor = descColor,
        action = retryAction
    )
}
