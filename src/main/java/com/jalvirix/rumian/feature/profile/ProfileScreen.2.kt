package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals

/**
 * Navigation goes out through the callbacks. The login request goes through onEvent.
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onEvent: (ProfileUiEvent) -> Unit,
    onNavigateToProfileDetail: () -> Unit,
    onNavigateToFavorite: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToPlaylist: () -> Unit,
    onNavigateToSleepReports: () -> Unit,
    onNavigateToSleepOptimization: () -> Unit,
) {
    val visuals = LocalSleepVisuals.current
    val tokens = LocalSleepTokens.current
    val night = visuals.isNight
    val palette = rememberProfilePalette(night)
    val spacing = LocalSleepSpacing.current

    // The status bar takes pageTop, the first gradient stop, so it blends into the top of the
    // page. The navigation bar takes surface0.
    RememberSystemBarStyle(
        state = SystemBarState.fromBackgrounds(
            statusBarColor = palette.pageTop,
            navigationBarColor = tokens.surface0,
        ),
    )

    // Children stack in declaration order, so the action bar declared after the content is drawn
    // on top of it and gets touches first in its area. Declaring it before the content would leave
    // it covered by the full-size Surface.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(palette.pageTop, palette.pageMid, palette.pageBottom),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Transparent so the gradient painted by the parent Box shows through behind the content.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.Transparent,
        ) {
            ProfileScreenContent(
                spacing = spacing,
                state = state,
                onNavigateToProfileDetail = onNavigateToProfileDetail,
                onEvent = onEvent,
                palette = palette,
                night = night,
                onNavigateToSleepReports = onNavigateToSleepReports,
                onNavigateToFavorite = onNavigateToFavorite,
                onNavigateToHistory = onNavigateToHistory,
                onNavigateToPlaylist = onNavigateToPlaylist,
                onNavigateToSleepOptimization = onNavigateToSleepOptimization,
            )
        }

        // Logged-in users open their profile detail; others are asked to log in.
        TopActionBar(
            palette = palette,
            onClick = {
                if (state.isLoggedIn) {
                    onNavigateToProfileDetail()
                } else {
                    onEvent(ProfileUiEvent.OnLoginClick)
                }
            },
        )
    }
}

@Composable
private fun TopActionBar(
    palette: ProfilePalette,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition. With indication = null below, a press
    // shows no ripple.
    val actionInteraction = remember { MutableInteractionSource() }
    val spacing = LocalSleepSpacing.current
    val sizes = LocalSleepIconSizes.current

    // statusBarsPadding keeps the button clear of the status bar. End arrangement pins it to the
    // right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(
                start = spacing.pageHorizontal,
                top = spacing.xs,
                end = spacing.pageHorizontal,
            ),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sized to the touch target rather than the icon, so the tappable area is larger than the
        // drawn icon.
        Box(
            modifier = Modifier
                .size(spacing.touchTarget)
                .clickable(
                    interactionSource = actionInteraction,
                    indication = null,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                icon = AppIcons.Setting,
                contentDescription = "Settings",
                tint = palette.title,
                size = sizes.standard,
            )
        }
    }
}
