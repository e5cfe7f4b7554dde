/*
 * Themed Compose building blocks for a surface card, primary and secondary pill buttons, an icon
 * button and a divider. Their colours, radii, spacing and elevation come from the
 * LocalSleepTokens, LocalSleepRadii, LocalSleepSpacing and LocalSleepElevations composition
 * locals. Each read takes the value in force at the call site, so a screen can restyle all of them
 * by providing different locals. No state is shared between the composables.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Default parameters are evaluated during composition at the caller, so shape, colour, padding and
 * border follow the current theme locals unless overridden; elevation always comes from the card
 * token.
 */
@Composable
fun SleepSurfaceCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    shape: Shape = RoundedCornerShape(LocalSleepRadii.current.lg),
    containerColor: Color = LocalSleepTokens.current.surfaceElevated,
    contentPadding: PaddingValues = PaddingValues(LocalSleepSpacing.current.lg),
    border: BorderStroke = BorderStroke(1.dp, LocalSleepTokens.current.strokeSubtle),
    content: @Composable ColumnScope.() -> Unit,
) {
    val sleepElevations = LocalSleepElevations.current
    val cardColors = CardDefaults.cardColors(
        containerColor = containerColor,
    )
    val cardElevation = CardDefaults.cardElevation(
        defaultElevation = sleepElevations.card,
    )

    // The two branches differ only in the modifier: with no onClick, the caller's modifier is
    // passed through unchanged and no click handling is attached.
    if (onClick == null) {
        Card(
            modifier = modifier,
            shape = shape,
            colors = cardColors,
            elevation = cardElevation,
            border = border,
        ) {
            // Padding is applied to the inner Column rather than the Card, so it sits inside the
            // border and background instead of widening the card's outer bounds.
            Column(modifier = Modifier.padding(contentPadding), content = content)
        }
    } else {
        Card(
            modifier = modifier.sleepNoRippleClickable(onClick = onClick),
            shape = shape,
            colors = cardColors,
            elevation = cardElevation,
            border = border,
        ) {
            Column(modifier = Modifier.padding(contentPadding), content = content)
        }
    }
}

/**
 * The caller can override the enabled colours, but the disabled container and content colours
 * always come from tokens.disabled and tokens.onDisabled.
 */
@Composable
fun SleepPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    containerColor: Color = LocalSleepTokens.current.primary,
    contentColor: Color = LocalSleepTokens.current.onPrimary,
    leadingIcon: (@Composable RowScope.() -> Unit)? = null,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // heightIn sets only a floor, so multi-line labels can grow taller than controlHeight;
    // defaultMinSize applies the touchTarget width only when the incoming width is otherwise
    // unconstrained.
    val buttonModifier = modifier
        .heightIn(min = spacing.controlHeight)
        .defaultMinSize(minWidth = spacing.touchTarget)

    Button(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        shape = RoundedCornerShape(radii.pill),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = tokens.disabled,
            disabledContentColor = tokens.onDisabled,
        ),
        contentPadding = contentPadding,
    ) {
        // The Spacer is added only when an icon is present, so a text-only button has no leading
        // gap.
        if (leadingIcon != null) {
            leadingIcon()
            Spacer(Modifier.width(spacing.sm))
        }
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Outlined variant with the same sizing rules as SleepPrimaryButton and no container colour or
 * content-padding override.
 */
@Composable
fun SleepSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentColor: Color = LocalSleepTokens.current.textStrong,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val buttonModifier = modifier
        .heightIn(min = spacing.controlHeight)
        .defaultMinSize(minWidth = spacing.touchTarget)

    OutlinedButton(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        shape = RoundedCornerShape(radii.pill),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = contentColor,
            disabledContentColor = tokens.onDisabled,
        ),
        border = BorderStroke(
            width = 1.dp,
            color = if (enabled) tokens.stroke else tokens.strokeSubtle,
        ),
    ) {
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Unlike the Material buttons, enabled here only reaches sleepNoRippleClickable, so disabled
 * content gets no automatic colour change; the caller must dim it.
 */
@Composable
fun SleepIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = Color.Transparent,
    content: @Composable () -> Unit,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // size comes before background, so the pill-shaped fill covers the whole touchTarget square
    // and the click area matches it.
    Box(
        modifier = modifier
            .size(spacing.touchTarget)
            .background(containerColor, RoundedCornerShape(radii.pill))
            .sleepNoRippleClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // content is centred in the square by contentAlignment; a child larger than touchTarget is
        // still limited by the fixed size.
        content()
    }
}

@Composable
fun SleepDivider(
    modifier: Modifier = Modifier,
    startPadding: Dp = 0.dp,
) {
    val tokens = LocalSleepTokens.current
    // startPadding is added after the caller's modifier and only on the start edge, so it indents
    // from the left in LTR layouts and from the right in RTL layouts.
    HorizontalDivider(
        modifier = modifier.padding(start = startPadding),
        thickness = 1.dp,
        color = tokens.divider,
    )
}
