/*
 * Reads the ritual selection from `SleepRitualHomeViewModel` and lists it as numbered cards.
 * Tapping any card, or the action in the top bar, opens setup. The list takes the free height
 * between the intro text and the start button. The button asks the view model for a
 * `SleepRitualStartAction` only at click time, and sends each kind to a different navigation
 * callback. `RitualStepCard` is internal and is also used by the setup page, where `order`,
 * `onClick` and `selected` change how it shows.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepPrimaryButton
import com.jalvirix.rumian.core.ui.components.SleepTextButton
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors

/**
 * The same background colour also serves as the start button's text colour, so the label matches
 * the page behind the white button.
 */
private val RitualHomeBg = SleepImmersiveColors.IntroBackground

/**
 * Shows the chosen rituals in run order. Starting opens the first step: a timer step by index, a
 * breathing step with its pattern and the index of the step after it.
 */
@Composable
fun SleepRitualHomeRoute(
    onBack: () -> Unit,
    onOpenSetup: () -> Unit,
    onStartCustomChain: (Int) -> Unit,
    onStartBreathing: (patternId: String, durationMinutes: Int, stepIndex: Int, nextStepIndex: Int) -> Unit,
    viewModel: SleepRitualHomeViewModel = hiltViewModel(),
) {
    // The state is collected with the lifecycle, so collection stops while the screen is below the
    // started state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    RememberSystemBarStyle(SystemBarState.default(RitualHomeBg))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RitualHomeBg)
            .navigationBarsPadding(),
    ) {
        SleepPageTopBar(
            title = "睡前仪式",
            onBack = onBack,
            contentColor = SleepImmersiveColors.TextStrong,
            actions = {
                SleepTextButton(onClick = onOpenSetup) {
                    Text("设置", color = SleepImmersiveColors.TextNormal)
                }
            },
        )
        Text(
            text = "固定的睡前动作，会让身体更快进入休息状态。",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = SleepImmersiveColors.TextWeak,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The list has weight 1f, so it fills the space between the intro text and the button.
        // This keeps the button at the bottom however many items there are.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are keyed by `code`, and LazyColumn requires keys to be unique, so each code
            // may appear only once in the selection. The index is 0-based and shown 1-based, so
            // the first step reads 1.
            itemsIndexed(state.selectedItems, key = { _, item -> item.code }) { index, item ->
                RitualStepCard(order = index + 1, item = item, onClick = onOpenSetup)
            }
        }
        // The start action is built on click, not read from `state`. A `None` answer leaves the
        // screen as it is.
        SleepPrimaryButton(
            text = "开始仪式",
            onClick = {
                when (val action = viewModel.buildStartAction()) {
                    is SleepRitualStartAction.OpenTimer -> onStartCustomChain(action.stepIndex)
                    is SleepRitualStartAction.OpenBreathing -> onStartBreathing(
                        action.patternId,
                        action.durationMinutes,
                        action.stepIndex,
                        action.nextStepIndex,
                    )
                    SleepRitualStartAction.None -> Unit
                }
            },
            enabled = state.selectedItems.isNotEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            containerColor = Color.White,
            contentColor = RitualHomeBg,
        )
    }
}

/**
 * A card for one ritual. An `order` of 0 or less hides the step number. A null `onClick` leaves
 * the card not clickable. `selected` picks the stronger surface colour.
 */
@Composable
internal fun RitualStepCard(
    order: Int,
    item: SleepRitualItem,
    onClick: (() -> Unit)? = null,
    selected: Boolean = true,
) {
    // The modifier order matters here. The clip comes before the background, so the colour is
    // rounded. The click is added before the padding, so the whole card, padding included,
    // responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) SleepImmersiveColors.SurfaceStrong else SleepImmersiveColors.Surface)
            .let { if (onClick == null) it else it.sleepNoRippleClickable(onClick = onClick) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `Color.Unspecified` leaves the icon's own colours untouched instead of tinting it.
        AppIcon(resId = item.iconRes, contentDescription = null, size = 40.dp, tint = Color.Unspecified)
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = SleepImmersiveColors.TextStrong,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = item.subtitle,
                color = SleepImmersiveColors.TextWeak,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
            )
        }
        // A 10dp gap keeps the duration label apart from the title column, which has weight 1f and
        // takes the rest of the width.
        Spacer(Modifier.width(10.dp))
        Box(contentAlignment = Alignment.CenterEnd) {
            // For example, 10 minutes at order 2 reads "10分钟 · 2", while order 0 (unselected on
            // the setup page) reads just "10分钟".
            Text(
                text = if (order > 0) "${item.durationMinutes}分钟 · $order" else "${item.durationMinutes}分钟",
                color = SleepImmersiveColors.TextHint,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
