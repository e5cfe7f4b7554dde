package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage

@Composable
fun PlaybackCover(
    contentCoverUrl: String?,
    resourceType: String? = null,
    resourceId: Long? = null,
    coverVersion: Int? = null,
    modifier: Modifier = Modifier,
    size: Dp,
    padding: Dp = 0.dp,
    cornerRadius: Dp,
    background: Color,
    iconRes: Int = AppIcons.whiteNoise,
    tint: Color,
    contentDescription: String? = "Cover"
) {
    // Whitespace-only URLs become null, so later checks treat them as absent.
    val trimmedUrl = contentCoverUrl?.trim()?.takeIf { it.isNotBlank() }
    val imageRef = remember(resourceType, trimmedUrl, resourceId, coverVersion) {
        // A reference is built only when the URL, a non-blank resource type and a positive id are
        // all present; otherwise the image receives a null reference and just the fallback URL.
        if (trimmedUrl.isNullOrBlank() || resourceType.isNullOrBlank() || resourceId == null || resourceId <= 0L) {
            null
        } else {
            // A missing version is passed as 0.
            ImageResourceRef(resourceType = resourceType, resourceId = resourceId, version = coverVersion ?: 0, rawForLegacy = trimmedUrl)
        }
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius))
            .background(background),
        contentAlignment = Alignment.Center
    ) {
        // The icon stays underneath as a placeholder while the image loads or if it fails.
        // padding insets the icon from the cover's edges.
        AppIcon(
            resId = iconRes,
            contentDescription = contentDescription,
            size = size - padding * 2,
            tint = tint
        )
        // Without a URL, only the icon is drawn, since imageRef is also null then.
        if (!trimmedUrl.isNullOrBlank()) {
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = trimmedUrl
            )
        }
    }
}
