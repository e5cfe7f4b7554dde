package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

// Search top bar: a rounded surface with a keyword field, a clear
// button that appears when text is present, and a cancel text action.
@Composable
private fun SearchTopBar(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    onClearKeyword: () -> Unit,
    onSearch: () -> Unit,
    onCancel: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val iconSizes = LocalSleepIconSizes.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = spacing.pageHorizontal,
                top = spacing.md,
                end = spacing.pageHorizontal,
                bottom = spacing.sm,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the field surface all width left after the spacer and the cancel text.
        Surface(
            modifier = Modifier
                .weight(1f)
                .height(spacing.compactTouchTarget),
            shape = RoundedCornerShape(radii.md),
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            // Vertical padding is zero so the row spans the full touch-target height.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = spacing.md, vertical = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AppIcon(
                    icon = AppIcons.Search,
                    contentDescription = "搜索",
                    size = iconSizes.list,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
                )
                Spacer(Modifier.width(spacing.sm))
                // singleLine with ImeAction.Search makes the keyboard action key call onSearch
                // instead of inserting a newline. Capitalization and autocorrect are off so the
                // keyword stays exactly as typed. weight(1f) lets the clear button take room from
                // the field, not from the surface.
                BasicTextField(
                    value = keyword,
                    onValueChange = onKeywordChange,
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.titleSmall.copy(
                        color = tokens.textStrong,
                        fontWeight = FontWeight.Normal,
                    ),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                    singleLine = true,
                    cursorBrush = SolidColor(tokens.primary),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // Compose requires innerTextField to be called exactly once here. The
                            // full-size Box with CenterStart centres the text vertically in the
                            // surface's fixed height. No placeholder is drawn, so an empty keyword
                            // shows a blank field.
                            innerTextField()
                        }
                    },
                )
                // isNotBlank, not isNotEmpty, so a keyword of only spaces shows no clear button
                // even though the field holds text.
                if (keyword.isNotBlank()) {
                    // The clear button is a fixed 28.dp circle with no ripple (indication = null).
                    // Its interaction source is remembered inside this branch, so a new one is
                    // made each time the button reappears.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f),
                                shape = CircleShape,
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onClearKeyword() },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            icon = AppIcons.Close,
                            contentDescription = "清空",
                            size = iconSizes.small,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.width(spacing.md))
        // Only the text bounds are clickable and there is no ripple, because no padding or
        // indication is added.
        Text(
            text = "取消",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onCancel() },
            ),
            color = tokens.textStrong,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
