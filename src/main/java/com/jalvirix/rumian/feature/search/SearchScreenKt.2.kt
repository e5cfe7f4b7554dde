package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

@Composable
private fun SearchResultTagChip(
    label: String,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(radii.xs))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Labels stay on one line and end with an ellipsis, so long tags never grow the chip's
        // height.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = spacing.sm, vertical = spacing.xxs),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight(500)),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.30f),
        )
    }
}

/**
 * The lock shows only when both are true; a non-VIP item never shows it, whatever the user's
 * access.
 */
internal fun shouldShowVipLock(
    currentUserCannotPlayVip: Boolean,
    item: SearchResultUi,
): Boolean {
    return currentUserCannotPlayVip && item.isVip
}

@Composable
private fun SearchResultCover(
    ui: SearchResultUi,
    showVipLock: Boolean,
    isPlaying: Boolean,
    isPlaybackActive: Boolean,
    isVoicePlaying: Boolean,
) {
    // Sound results hand all rendering to SearchSoundCover, and only that path uses the playback
    // flags; other kinds ignore them.
    if (ui.kind == SearchResultKind.Sound) {
        SearchSoundCover(
            ui,
            showVipLock,
            isPlaying,
            isPlaybackActive,
            isVoicePlaying,
        )
        return
    }
    val sleepRadii = LocalSleepRadii.current
    // The shadow comes before the clip so the rounded clip cuts only the content, not the 6 dp
    // shadow drawn outside it.
    Box(
        modifier = Modifier
            .size(70.dp)
            .shadow(6.dp, RoundedCornerShape(sleepRadii.sm), clip = false)
            .clip(RoundedCornerShape(sleepRadii.sm))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // Without any image source a search icon is shown as placeholder.
        if (ui.imageRef == null && ui.imageUrl.isNullOrBlank()) {
            AppIcon(
                icon = AppIcons.search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                size = 20.dp,
            )
        } else {
            // This branch runs when either imageRef is set or imageUrl is non-blank, so imageRef
            // may be null here with only the fallback URL available.
            SecureAsyncImage(
                imageRef = ui.imageRef,
                fallbackImageUrl = ui.imageUrl,
                contentDescription = ui.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The badge is declared after the image so it draws on top, pinned to the top-end corner.
        if (showVipLock) {
            VipLockBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp),
                size = 20.dp,
                iconSize = 12.dp,
            )
        }
    }
}
