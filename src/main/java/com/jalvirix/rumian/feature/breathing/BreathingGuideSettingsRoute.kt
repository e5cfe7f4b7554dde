/*
 * Shows the breathing guide settings over a full-screen image of the currently selected style,
 * with two style cards and three toggle rows. The route collects the view model's state and passes
 * it, together with callbacks bound to the model's setters, into a screen that keeps no state of
 * its own. A tap calls a setter, and the screen changes only when the model emits a new state. The
 * system back action and the close button both call the same onDismiss.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionBackdrop
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionCardFrame
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionCloseButton
import com.jalvirix.rumian.core.ui.components.ImmersiveMediaSelectionToggleRow
import com.jalvirix.rumian.core.ui.components.SleepSwitch
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Both style cards pass this value to their frame, so they always get the same one.
 */
private const val BreathingGuideCardAspectRatio = 1.408f

/**
 * Connects the view model to the screen, so the screen sees only plain values and callbacks.
 */
@Composable
internal fun BreathingGuideSettingsRoute(
    onDismiss: () -> Unit,
    model: BreathingGuideSettingsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Each new
    // value from uiState recomposes the screen.
    val settings by model.uiState.collectAsStateWithLifecycle()
    BreathingGuideSettingsScreen(
        state = settings,
        onDismiss = onDismiss,
        onStyleSelected = model::setStyle,
        onHapticChanged = model::setHapticEnabled,
        onVoicePromptChanged = model::setVoicePromptEnabled,
        onKeepScreenOnChanged = model::setKeepScreenOn,
    )
}

/**
 * Draws one settings snapshot. A card or switch changes only after the model emits a new state.
 */
@Composable
private fun BreathingGuideSettingsScreen(
    state: BreathingGuideSettings,
    onDismiss: () -> Unit,
    onStyleSelected: (BreathingGuideStyle) -> Unit,
    onHapticChanged: (Boolean) -> Unit,
    onVoicePromptChanged: (Boolean) -> Unit,
    onKeepScreenOnChanged: (Boolean) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // The backdrop uses the same drawable as the selected card. Picking WAVE shows
    // BreathingGuideStyle.WAVE.imageRes behind the whole screen.
    val selectedBackgroundRes = state.style.imageRes

    // Light bar icons over a transparent navigation bar, drawn over the full-screen media. The
    // state is remembered without keys, so the same instance is kept across recompositions.
    RememberSystemBarStyle(
        state = remember {
            SystemBarState.dynamicStatusIcons(
                navigationBarColor = Color.Transparent,
                darkStatusBarIcons = false,
                darkNavigationBarIcons = false,
            )
        },
    )

    // BackHandler is enabled by default while it is composed. The system back action therefore
    // exits the same way as the close button.
    BackHandler(onBack = onDismiss)

    // The image arrives as a lambda that takes the backdrop's modifier. Crop fills that area and
    // cuts off the overflowing edges. The image has a null description because it only decorates
    // the screen.
    ImmersiveMediaSelectionBackdrop(
        fallbackBackground = tokens.bg0,
        scrim = tokens.scrim,
        backgroundImage = { modifier ->
            Image(
                painter = painterResource(selectedBackgroundRes),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Crop,
            )
        },
    ) {
        // The status and navigation bar insets are applied only to this Column. That keeps the
        // controls clear of the transparent bars set up above.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Arrangement.End in a full-width row puts the close button at the trailing edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ImmersiveMediaSelectionCloseButton(
                    onClick = onDismiss,
                    tint = tokens.contentOnMedia.copy(alpha = 0.92f),
                )
            }

            Text(
                text = "呼吸设置",
                color = tokens.contentOnMedia,
                style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.SemiBold),
            )

            Spacer(Modifier.height(24.dp))

            // Each card has weight 1f, so they split the width left after the 18dp gap evenly. In
            // a 316dp row, each card is 149dp wide.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A card shows as selected only when state.style equals its style.
                BreathingGuideStyleCard(
                    title = "常规版",
                    drawableRes = BreathingGuideStyle.REGULAR.imageRes,
                    selected = state.style == BreathingGuideStyle.REGULAR,
                    onClick = { onStyleSelected(BreathingGuideStyle.REGULAR) },
                    modifier = Modifier.weight(1f),
                )
                BreathingGuideStyleCard(
                    title = "海浪版",
                    drawableRes = BreathingGuideStyle.WAVE.imageRes,
                    selected = state.style == BreathingGuideStyle.WAVE,
                    onClick = { onStyleSelected(BreathingGuideStyle.WAVE) },
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(Modifier.height(34.dp))

            // The switch shows state.hapticEnabled as it is. Toggling only calls the callback, and
            // the switch flips when the model's new state comes back.
            BreathingSettingRow(
                title = "触感提示",
                subtitle = "呼吸节奏变化时，有轻微振动",
                checked = state.hapticEnabled,
                onCheckedChange = onHapticChanged,
            )
            Spacer(Modifier.height(14.dp))
            BreathingSettingRow(
                title = "人声提示",
                subtitle = "吸气、屏息、呼气时播放人声提示",
                checked = state.voicePromptEnabled,
                onCheckedChange = onVoicePromptChanged,
            )
            Spacer(Modifier.height(14.dp))
            BreathingSettingRow(
                title = "屏幕常亮",
                subtitle = "呼吸练习进行时保持屏幕常亮",
                checked = state.keepScreenOn,
                onCheckedChange = onKeepScreenOnChanged,
            )
        }
    }
}

/**
 * Draws a clickable image card for one style, with its title below. The weight of the title shows
 * the card's selection.
 */
@Composable
private fun BreathingGuideStyleCard(
    title: String,
    drawableRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The frame gets these arguments by position: the selection flag, true, the shared
        // constant, the content colour, an 8% tint of that colour, and the click handler.
        ImmersiveMediaSelectionCardFrame(
            selected,
            true,
            BreathingGuideCardAspectRatio,
            tokens.contentOnMedia,
            tokens.contentOnMedia.copy(alpha = 0.08f),
            onClick,
        ) {
            Image(
                painter = painterResource(drawableRes),
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(Modifier.height(12.dp))
        // The label's font weight follows selected, so it changes together with the frame.
        // maxLines = 1 keeps the two labels at the same height.
        Text(
            text = title,
            color = tokens.contentOnMedia.copy(alpha = 0.88f),
            style = MaterialTheme.typography.labelLarge.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Wraps one boolean setting in a toggle row. The whole row reacts to taps.
 */
@Composable
private fun BreathingSettingRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    subtitle: String? = null,
) {
    val tokens = LocalSleepTokens.current
    // The row gets the checked value and the callback directly. Its container is an 8.5% tint of
    // the content colour.
    ImmersiveMediaSelectionToggleRow(
        checked = checked,
        onCheckedChange = onCheckedChange,
        containerColor = tokens.contentOnMedia.copy(alpha = 0.085f),
    ) {
        // weight(1f) gives the text all the width the spacer and switch leave free. That keeps the
        // switch at the end however long the text is.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = tokens.contentOnMedia,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
            )
            // isNullOrBlank skips both the spacer and the text for a null, empty or
            // whitespace-only subtitle. A row without a subtitle therefore gets no stray 4dp gap.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    color = tokens.contentOnMedia.copy(alpha = 0.58f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Keeps at least 14dp between the text column and the switch.
        Spacer(Modifier.size(14.dp))
        // The row handles toggling; the switch itself is display-only.
        SleepSwitch(checked, null)
    }
}
