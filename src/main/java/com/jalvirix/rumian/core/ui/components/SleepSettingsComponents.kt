/*
 * Compose rows and a header for settings lists and bottom-sheet pickers. Colours, spacing, radii,
 * row heights and icon sizes come from the sleep theme composition locals. SleepSettingRow is a
 * general row with optional leading and trailing slots. SleepSheetOptionRow is a selectable choice
 * line, and SleepSheetHeader is a title bar with a close button. Every click goes through
 * sleepNoRippleClickable. In both rows a weighted title column takes the width left over by the
 * trailing items, so long text is cut off with an ellipsis and does not push those items off the
 * row.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Default colours and padding are read from the theme locals wherever the row is composed. The row
 * becomes clickable only when onClick is non-null; with null it is display-only.
 */
@Composable
fun SleepSettingRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    trailingText: String? = null,
    onClick: (() -> Unit)? = null,
    backgroundColor: Color = Color.Transparent,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    subtitleColor: Color = LocalSleepTokens.current.textWeak,
    trailingColor: Color = LocalSleepTokens.current.textWeak,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = LocalSleepSpacing.current.lg,
        vertical = LocalSleepSpacing.current.md,
    ),
    leading: @Composable (RowScope.() -> Unit)? = null,
    trailing: @Composable (RowScope.() -> Unit)? = null,
) {
    val radii = LocalSleepRadii.current
    val sizes = LocalSleepComponentSizes.current
    val spacing = LocalSleepSpacing.current

    // The clip comes before the background, so the background is drawn inside the rounded md
    // corners. Padding is added later on the Row, so the padded area is both filled and part of
    // the click target. The row is never shorter than roomyRowHeight.
    val rowModifier = modifier
        .fillMaxWidth()
        .heightIn(min = sizes.roomyRowHeight)
        .clip(RoundedCornerShape(radii.md))
        .background(backgroundColor)
        .let { base ->
            if (onClick == null) base else base.sleepNoRippleClickable(onClick = onClick)
        }

    Row(
        modifier = rowModifier.padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The md gap is added only together with the leading slot, so a row without one starts its
        // title right at the content padding.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(spacing.md))
        }

        // weight(1f) makes the text column fill whatever width the leading and trailing content
        // leave, so only the title and subtitle shrink and ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = titleColor,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle such as "  " is treated like null, so it gets neither a spacer nor
            // an empty line. A real subtitle may wrap to two lines here.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(spacing.xs))
                Text(
                    text = subtitle,
                    color = subtitleColor,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // When both are given, trailing text comes before the trailing slot, with an md gap before
        // the text and an sm gap before the slot.
        if (!trailingText.isNullOrBlank()) {
            Spacer(Modifier.width(spacing.md))
            Text(
                text = trailingText,
                color = trailingColor,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        if (trailing != null) {
            Spacer(Modifier.width(spacing.sm))
            trailing()
        }
    }
}

/**
 * A selected row tints its title with selectedColor and shows a check mark. Because selection is
 * tested first, a selected row shows no arrow even when showArrow is true.
 */
@Composable
fun SleepSheetOptionRow(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    showArrow: Boolean = false,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    selectedColor: Color = LocalSleepTokens.current.primary,
    subtitleColor: Color = LocalSleepTokens.current.textWeak,
    arrowColor: Color = LocalSleepTokens.current.textHint,
) {
    val sizes = LocalSleepComponentSizes.current
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current

    // The minimum height uses the same blank-subtitle test as the subtitle text below, so a
    // title-only row gets listRowHeight and a row with a subtitle gets roomyRowHeight.
    val rowHeightModifier = if (subtitle.isNullOrBlank()) {
        Modifier.heightIn(min = sizes.listRowHeight)
    } else {
        Modifier.heightIn(min = sizes.roomyRowHeight)
    }

    // The click handler is applied before the padding, so the padding is inside the tappable area.
    // Unlike SleepSettingRow, this row has no clip and no background.
    val rowModifier = modifier
        .fillMaxWidth()
        .then(rowHeightModifier)
        .sleepNoRippleClickable(onClick = onClick)
        .padding(horizontal = spacing.md, vertical = spacing.sm)

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = if (selected) selectedColor else titleColor,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(spacing.xs))
                Text(
                    text = subtitle,
                    color = subtitleColor,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        when {
            // The when branches are checked in order: the check mark, then the arrow, then
            // nothing.
            selected -> Text("✓", color = selectedColor, style = MaterialTheme.typography.titleMedium)
            showArrow -> AppIcon(
                AppIcons.right,
                "进入",
                Modifier,
                iconSizes.small,
                arrowColor,
            )
            else -> Unit
        }
    }
}

/**
 * closeColor defaults to the titleColor that was passed, so changing only the title colour
 * recolours the close icon as well.
 */
@Composable
fun SleepSheetHeader(
    title: String,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    closeColor: Color = titleColor,
) {
    // The header has a fixed height of compactRowHeight, and the title sits at the vertical centre
    // of the start edge.
    val sizes = LocalSleepComponentSizes.current
    val iconSizes = LocalSleepIconSizes.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(sizes.compactRowHeight),
    ) {
        Text(
            text = title,
            color = titleColor,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.CenterStart),
        )
        // The close target is a square whose side equals the header height. The standard-size icon
        // is centred in it, so the area that can be tapped is larger than the icon.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(sizes.compactRowHeight)
                .sleepNoRippleClickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                AppIcons.close,
                "关闭",
                Modifier,
                iconSizes.standard,
                closeColor,
            )
        }
    }
}
