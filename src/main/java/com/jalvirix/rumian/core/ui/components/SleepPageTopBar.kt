/*
 * Two composables build a screen header. SleepPageTopBar layers a back button, a centered
 * single-line title and a trailing slot inside one Box, with sizes and spacing read from the Sleep
 * theme composition locals. SleepTopBarTextAction fills whatever bounds its parent gives it.
 * Placed as the `actions` content, it therefore takes the slot's whole touch-target square.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/** 页面级顶栏：左侧返回按钮、居中标题、右侧操作区。 */
@Composable
fun SleepPageTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Transparent,
    contentColor: Color = LocalSleepTokens.current.textStrong,
    actions: (@Composable () -> Unit)? = null,
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    val componentSizes = LocalSleepComponentSizes.current

    // The background comes before the insets padding, so the color extends behind the status bar.
    // The insets padding comes before `height`, so topBarHeight is the height below the top inset
    // and the total height is inset plus topBarHeight.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(containerColor)
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
            )
            .height(componentSizes.topBarHeight)
            .padding(horizontal = spacing.md, vertical = 0.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The back button is pinned to the start edge and vertically centered within the bar
        // height.
        SleepIconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
        ) {
            AppIcon(
                resId = AppIcons.back,
                contentDescription = "返回",
                tint = contentColor,
                size = iconSizes.standard,
            )
        }
        // The title spans the full width but reserves touchTarget + md on both sides, so it stays
        // centered even when no action is shown. For example, if touchTarget were 48dp and md
        // 16dp, 64dp would be kept clear on each side. Longer titles are ellipsized on one line.
        Text(
            text = title,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = spacing.touchTarget + spacing.md, vertical = 0.dp),
            color = contentColor,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // This slot is always a touchTarget square, even when `actions` is null, so the space
        // stays reserved and the title padding stays symmetric.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(spacing.touchTarget),
            contentAlignment = Alignment.Center,
        ) {
            actions?.invoke()
        }
    }
}

@Composable
fun SleepTopBarTextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    enabledColor: Color = LocalSleepTokens.current.textStrong,
    disabledColor: Color = LocalSleepTokens.current.textHint,
) {
    // fillMaxSize makes the whole parent area the hit target rather than just the text. When
    // `enabled` is false, clicks are turned off and the text switches to disabledColor.
    Box(
        modifier = modifier
            .fillMaxSize()
            .sleepNoRippleClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Clip overflow on one line means long text is cut at the slot edge without an ellipsis.
        Text(
            text = text,
            color = if (enabled) enabledColor else disabledColor,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
    }
}
