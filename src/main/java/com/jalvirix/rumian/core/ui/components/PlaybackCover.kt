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
    url: String?,
    path: String? = null,
    fileId: Long? = null,
    width: Int? = null,
    modifier: Modifier = Modifier,
    size: Dp,
    cornerRadius: Dp,
    backgroundColor: Color,
    iconRes: Int = AppIcons.whiteNoise,
    iconSize: Dp = 24.dp,
    iconTint: Color,
    contentDescription: String? = "Cover"
) {
    // Whitespace-only URLs become null, so later checks treat them as absent.
    val trimmedUrl = url?.trim()?.takeIf { it.isNotBlank() }
    val imageRef = remember(path, trimmedUrl, fileId, width) {
        // A reference is built only when the URL, a non-blank path and a positive fileId are all
        // present; otherwise the image receives a null reference and just the fallback URL.
        if (trimmedUrl.isNullOrBlank() || path.isNullOrBlank() || fileId == null || fileId <= 0L) {
            null
        } else {
            // A missing width is passed as 0.
            ImageResourceRef(path = path, fileId = fileId, width = width ?: 0, url = trimmedUrl)
        }
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius))
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // The icon stays underneath as a placeholder while the image loads or if it fails.
        AppIcon(
            id = iconRes,
            contentDescription = contentDescription,
            size = iconSize,
            tint = iconTint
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
