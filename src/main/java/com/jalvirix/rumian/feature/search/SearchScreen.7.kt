package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull

// Sound cover: a rounded surface that shows a themed icon or text, an
// optional loading indicator, and a VIP lock badge.
@Composable
private fun SearchSoundCover(
    ui: SearchResultUi,
    showVipLock: Boolean,
    elevated: Boolean,
    tinted: Boolean,
    isLoading: Boolean
) {
    val tokens = LocalSleepTokens.current
    val iconFontFamily = LocalIconFontFamily.current
    // Only the parse is cached per colorHex; the primary fallback sits outside remember, so a null
    // or unparseable hex follows theme changes.
    val accent = remember(ui.colorHex) {
        ui.colorHex.parseHexColorOrNull()
    } ?: tokens.primary
    // Elevated wins over tinted when both are set.
    val background = when {
        elevated -> accent
        tinted -> accent.copy(alpha = 0.10f)
        else -> tokens.surface2
    }
    // On an elevated cover the background is the full accent, so the icon switches to
    // contentOnMedia to stay visible.
    val iconColor = when {
        elevated -> tokens.contentOnMedia
        tinted -> accent
        else -> accent.copy(alpha = 0.86f)
    }
    // Blank input and a decode that yields blank both become null, so the generic icon shows
    // instead of an empty Text.
    val iconText = remember(ui.iconCode) {
        ui.iconCode
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.decodeIconfontCode()
            ?.takeIf { it.isNotBlank() }
    }
    val sleepRadii = LocalSleepRadii.current
    Surface(
        modifier = Modifier.size(70.dp),
        shape = RoundedCornerShape(sleepRadii.sm),
        color = background,
        tonalElevation = 0.dp,
        shadowElevation = if (elevated) 4.dp else 0.dp
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Loading takes priority over any icon.
            when {
                isLoading -> LoadingIndicator(
                    color = accent,
                    strokeWidth = 5.dp,
                    padding = 4.dp
                )
                // Needs both the decoded code and the icon font; without the font the code would
                // not render as the intended glyph.
                iconText != null && iconFontFamily != null -> {
                    Text(
                        text = iconText,
                        color = iconColor,
                        fontSize = 28.sp,
                        fontFamily = iconFontFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = 28.sp
                    )
                }
                else -> AppIcon(AppIcons.whiteNoise, contentDescription = null, size = 24.dp, tint = iconColor)
            }
            // Drawn after the content so the badge sits on top of it.
            if (showVipLock) {
                VipLockBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(5.dp),
                    size = 20.dp,
                    iconSize = 12.dp
                )
            }
        }
    }
}
