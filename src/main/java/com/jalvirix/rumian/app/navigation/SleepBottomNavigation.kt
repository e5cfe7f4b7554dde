/*
 * Draws a bottom navigation bar with one entry per element of bottomNavItems, each showing an icon
 * and a one-line label. SleepBottomNavigation builds the elevated surface and the row. For each
 * item it works out whether it is selected, picks the icon and an animated color, then hands them
 * to bottomNavItemContent for layout. The bar holds no selection state of its own: taps only call
 * onItemSelected, so the highlight moves only when the caller passes a new currentRoute.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * The opt-in is required by testTagsAsResourceId, which is an experimental Compose UI API used
 * below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SleepBottomNavigation(
    currentRoute: String?,
    onItemSelected: (BottomNavItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val elevations = LocalSleepElevations.current
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = tokens.surfaceElevated,
        tonalElevation = elevations.flat,
        shadowElevation = elevations.card
    ) {
        // Setting testTagsAsResourceId here lets the per-item test tags further down be exposed as
        // resource ids for UI automation.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .semantics { testTagsAsResourceId = true },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The bar height is fixed at 68dp whatever its content, and the theme spacing insets
            // the items inside that height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp)
                    .padding(horizontal = spacing.sm, vertical = spacing.xs),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selection is an exact string match, so a null currentRoute leaves every item
                // unselected. For example, currentRoute "x" highlights only the item whose
                // route.route is "x".
                bottomNavItems.forEach { item ->
                    val selected = currentRoute == item.route.route
                    // This call runs inside the loop, so each item keeps its own animation, fading
                    // between the selected and unselected colors over 240ms.
                    val color by animateColorAsState(
                        targetValue = if (selected) tokens.bottomNavSelected else tokens.bottomNavUnselected,
                        animationSpec = tween(durationMillis = 240),
                        label = "bottom_nav_foreground"
                    )
                    val iconRes = if (selected) item.iconResSelected else item.iconResUnselected
                    // Each item gets an equal weight share of the row, capped at 116dp. A route of
                    // "x" produces the tag "bottom_nav_x".
                    val itemModifier = Modifier
                        .weight(1f)
                        .widthIn(max = 116.dp)
                        .testTag("bottom_nav_${item.route.route}")
                    // A tap reports the item even when it is already selected, and the caller
                    // decides what that does.
                    Surface(
                        modifier = itemModifier.sleepNoRippleClickable(
                            onClick = { onItemSelected(item) }
                        ),
                        shape = RoundedCornerShape(LocalSleepRadii.current.lg),
                        color = tokens.surfaceElevated
                    ) {
                        // This helper can be called here only because it is declared on RowScope
                        // and this code sits inside the Row's content.
                        bottomNavItemContent(iconRes, item, color)
                    }
                }
            }
        }
    }
}

/**
 * Lays out one item's icon and label side by side, spaced by spacing.xs, and tints both with the
 * same color value so they animate together.
 */
@Composable
private fun RowScope.bottomNavItemContent(
    iconRes: Int,
    item: BottomNavItem,
    color: Color
) {
    val spacing = LocalSleepSpacing.current
    Row(
        modifier = Modifier
            .widthIn(min = 0.dp, max = 116.dp)
            .padding(horizontal = spacing.md, vertical = spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spacing.xs)
    ) {
        // The icon uses the route label as its accessibility description and is drawn at a fixed
        // 20dp.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = item.route.label,
            modifier = Modifier.size(20.dp),
            tint = color
        )
        // The label is limited to a single line and cut off with an ellipsis, so a long label
        // cannot push the item past its 116dp cap.
        Text(
            text = item.route.label,
            style = MaterialTheme.typography.labelMedium,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
