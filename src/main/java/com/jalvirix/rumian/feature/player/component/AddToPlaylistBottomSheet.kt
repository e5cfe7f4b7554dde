/*
 * Renders a bottom sheet where the user picks a playlist to add to, or asks to create a new one.
 * AddToPlaylistBottomSheet chooses one of three bodies from the loading flag and whether the list
 * is empty, and passes each playlist to PlaylistSelectRow. PlaylistSelectRow draws the playlist's
 * cover through PlaylistCoverThumb, which builds an image reference with buildPlaylistImageRef and
 * draws the image over a placeholder icon. All state comes from the caller: addingPlaylistId marks
 * one add in progress and locks every row until the caller clears it, and the sheet only reports
 * dismiss, create and chosen-id events back.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.PlaylistChoiceUi
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetHeader
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

@Composable
fun AddToPlaylistBottomSheet(
    visible: Boolean,
    isLoading: Boolean,
    isRefreshing: Boolean,
    addingPlaylistId: Long?,
    playlists: List<PlaylistChoiceUi>,
    onDismiss: () -> Unit,
    onCreatePlaylist: () -> Unit,
    onAddToPlaylist: (Long) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    PlayerSheetScaffold(
        visible = visible,
        containerColor = tokens.surface0,
        trackColor = tokens.surface0,
        onDismiss = onDismiss,
    ) {
        PlayerSheetHeader(
            title = "添加到播单",
            titleColor = tokens.textStrong,
            subtitle = "新建播单",
            subtitleColor = tokens.primary,
            onSubtitleClick = onCreatePlaylist
        )

        // The thin bar shows only while refreshing a list that already has rows; the first load of
        // an empty list uses the centred indicator below instead.
        AnimatedVisibility(visible = isRefreshing && playlists.isNotEmpty()) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = tokens.primary,
                trackColor = tokens.primary.copy(alpha = 0.12f)
            )
        }

        // The branches are checked in order. Loading with no rows shows the dots, and no rows
        // without loading shows the empty message. Any rows at all show the list, even while
        // loading, so rows already present stay visible during a reload.
        if (isLoading && playlists.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator(
                    color = tokens.primary, dotSize = 8.dp, spacing = 6.dp
                )
            }
        } else if (playlists.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "还没有播单，先新建一个吧",
                    style = MaterialTheme.typography.bodyMedium,
                    color = tokens.textWeak,
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Keying by id ties each row to its playlist when the list changes, and LazyColumn
                // rejects duplicate keys. With addingPlaylistId = 7, row 7 gets isAdding true and
                // every row gets canAdd false, so a second add cannot start; with null, every row
                // is enabled.
                items(playlists, key = { it.id }) { ui ->
                    PlaylistSelectRow(
                        ui = ui,
                        isAdding = addingPlaylistId == ui.id,
                        canAdd = addingPlaylistId == null,
                        onClick = { onAddToPlaylist(ui.id) },
                    )
                }
            }
        }
    }
}

@Composable
private fun PlaylistSelectRow(
    ui: PlaylistChoiceUi,
    isAdding: Boolean,
    canAdd: Boolean,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // The whole row is the tap target. It is disabled whenever any add is running, and isAdding on
    // its own also disables it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sleepNoRippleClickable(enabled = canAdd && !isAdding, onClick = onClick)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        PlaylistCoverThumb(
            coverUrl = ui.coverUrl,
            coverResourceType = ui.coverResourceType,
            coverResourceId = ui.coverResourceId,
            coverVersion = ui.coverVersion,
            name = ui.name,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = ui.name,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                color = tokens.textStrong,
            )
            // A negative count is clamped, so -3 is shown as 0.
            Text(
                text = "${ui.itemCount.coerceAtLeast(0)} 个内容",
                style = MaterialTheme.typography.bodySmall,
                color = tokens.textWeak,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // The trailing slot shows dots for the row being added. Otherwise it shows the label,
        // which is greyed out when another add has locked the row.
        if (isAdding) {
            LoadingIndicator(dotSize = 5.dp, spacing = 3.dp, color = tokens.primary)
        } else {
            Text(
                text = "加入",
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = if (canAdd) tokens.primary else tokens.textWeak,
            )
        }
    }
}

@Composable
private fun PlaylistCoverThumb(
    coverUrl: String,
    coverResourceType: String?,
    coverResourceId: Long?,
    coverVersion: Int?,
    name: String,
) {
    val tokens = LocalSleepTokens.current
    // The URL is trimmed once so the remember key, the scheme check and the fallback URL all use
    // the same string.
    val normalizedUrl = coverUrl.trim()
    // The reference is rebuilt only when one of these four keys changes, not on every
    // recomposition.
    val imageRef = remember(coverResourceType, coverResourceId, coverVersion, normalizedUrl) {
        buildPlaylistImageRef(
            coverResourceType = coverResourceType,
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            legacyUrl = normalizedUrl,
        )
    }
    val shape = RoundedCornerShape(LocalSleepRadii.current.md)
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(shape)
            .background(tokens.surface2)
            .border(width = 0.5.dp, color = tokens.strokeSubtle, shape = shape),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is drawn first, so it remains the placeholder when no image is drawn. When an
        // image loads, the Box stacks it on top of the icon.
        Icon(
            painter = painterResource(AppIcons.playlistCover),
            contentDescription = name.ifBlank { "播单封面" },
            modifier = Modifier.size(24.dp),
            tint = tokens.textHint.copy(alpha = 0.62f),
        )
        // An image is tried only when there is a resource reference or the trimmed URL uses http
        // or https. For example, type "content_cover" with id 0 and a blank URL gives a null
        // reference and fails the scheme check, so only the icon shows.
        if (imageRef != null || normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://")) {
            SecureAsyncImage(
                imageRef = imageRef,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = normalizedUrl,
            )
        }
    }
}

// Only content/combination covers with a positive id resolve to a resource reference.
private fun buildPlaylistImageRef(
    coverResourceType: String?,
    coverResourceId: Long?,
    coverVersion: Int?,
    legacyUrl: String?,
): ImageResourceRef? {
    // The type is trimmed and must exactly match one of the two accepted values. A null or any
    // other type returns null.
    val type =
            coverResourceType?.trim()?.takeIf { it == "content_cover" || it == "combination_cover" }
                    ?: return null
    // A null, zero or negative id returns null, so a valid type alone is not enough.
    val id = coverResourceId?.takeIf { it > 0L } ?: return null
    // A version of zero or less is turned into null. The legacy URL is trimmed and kept only when
    // it uses http or https, so a blank or schemeless URL becomes null.
    return ImageResourceRef(
            resourceType = type,
            resourceId = id,
            version = coverVersion?.takeIf { it > 0 },
            rawForLegacy = legacyUrl?.trim()?.takeIf { it.startsWith("http://") || it.startsWith("https://") },
    )
}
