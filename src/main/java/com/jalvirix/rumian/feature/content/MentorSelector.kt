/*
 * Turns database mentor rows into selector UI models and draws them as a grid of tappable avatars.
 * MentorAvatarPicker wraps MentorAvatarGrid, which splits the list into rows of three
 * MentorAvatarTile cells. Each tile draws a SelectableMentorAvatar with a name below it, and that
 * avatar draws MentorAvatar for the picture or a fallback icon. Selection is not stored here: the
 * caller passes selectedMentorId and receives the tapped id through onSelect, so the highlight
 * moves only after the caller updates that id. The highlighted flag switches every color between a
 * light-surface set and a translucent-white set.
 */
package com.jalvirix.rumian.feature.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * A blank name becomes a fixed placeholder, and a title or avatar that is null or blank after
 * trimming becomes null. isDefault is true only when the integer equals 1, so 0 and 2 both give
 * false. selected is true only when selectedMentorId equals this id, so a null selectedMentorId
 * selects nothing.
 */
internal fun ContentMentorWithBinding.toMentorSelectorUi(selectedMentorId: Long?): MentorSelectorUi {
    val mentorId = id
    return MentorSelectorUi(
        id = mentorId,
        name = name.ifBlank { "导师" },
        title = title?.trim()?.takeIf { it.isNotBlank() },
        avatar = avatar?.trim()?.takeIf { it.isNotBlank() },
        isDefault = isDefault == 1,
        selected = selectedMentorId == mentorId,
    )
}

@Composable
internal fun MentorAvatarPicker(
    modifier: Modifier = Modifier,
    label: String,
    mentors: List<MentorSelectorUi>,
    selectedMentorId: Long?,
    enabled: Boolean = true,
    highlighted: Boolean = true,
    accentColor: Color? = null,
    checkColor: Color? = null,
    ringColor: Color? = null,
    onSelect: (Long) -> Unit,
) {
    // The full-width Column lets the grid rows below lay out across all the width the caller
    // gives.
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        MentorAvatarGrid(
            mentors = mentors,
            selectedMentorId = selectedMentorId,
            enabled = enabled,
            highlighted = highlighted,
            accentColor = accentColor,
            checkColor = checkColor,
            ringColor = ringColor,
            onSelect = onSelect,
        )
    }
}

@Composable
private fun MentorAvatarGrid(
    mentors: List<MentorSelectorUi>,
    selectedMentorId: Long?,
    enabled: Boolean,
    highlighted: Boolean,
    accentColor: Color?,
    checkColor: Color?,
    ringColor: Color?,
    onSelect: (Long) -> Unit,
) {
    // With an empty list, a single weak-colored placeholder text is shown and the early return
    // skips the grid layout.
    if (mentors.isEmpty()) {
        Text(
            text = "暂无导师",
            color = LocalSleepTokens.current.textWeak,
            style = MaterialTheme.typography.labelMedium,
        )
        return
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // chunked(3) yields rows of at most three, so seven mentors give rows of 3, 3 and 1. The
        // short last row is not padded, so its tiles sit at the row's start with the same 16dp
        // gaps.
        mentors.chunked(3).forEach { rowMentors ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowMentors.forEach { mentor ->
                    MentorAvatarTile(
                        ui = mentor,
                        selected = selectedMentorId == mentor.id,
                        enabled = enabled,
                        highlighted = highlighted,
                        accentColor = accentColor,
                        checkColor = checkColor,
                        ringColor = ringColor,
                        onClick = { onSelect(mentor.id) },
                        modifier = Modifier.width(62.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun MentorAvatarTile(
    modifier: Modifier = Modifier,
    ui: MentorSelectorUi,
    selected: Boolean,
    enabled: Boolean,
    highlighted: Boolean,
    accentColor: Color?,
    checkColor: Color?,
    ringColor: Color?,
    onClick: () -> Unit,
) {
    // Four cases come from selected and highlighted: selected text is dark or pure white, and
    // unselected text is grey or translucent white, for the light and non-light variants
    // respectively.
    val textColor = when {
        selected && highlighted -> Color(0xFF111318)
        selected && !highlighted -> Color.White
        highlighted -> Color(0xFF6D7480)
        else -> Color.White.copy(alpha = 0.72f)
    }
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = { onClick() },
            )
            .padding(vertical = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SelectableMentorAvatar(
            ui = ui,
            selected = selected,
            highlighted = highlighted,
            accentColor = accentColor,
            checkColor = checkColor,
            ringColor = ringColor,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = ui.name.ifBlank { "导师" },
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
        )
    }
}

@Composable
private fun SelectableMentorAvatar(
    ui: MentorSelectorUi,
    selected: Boolean,
    highlighted: Boolean,
    accentColor: Color?,
    checkColor: Color?,
    ringColor: Color?,
) {
    val tokens = LocalSleepTokens.current
    // Null color arguments fall back: the accent to the theme primary and the check to white. The
    // badge border is white when highlighted, otherwise ringColor or transparent, so a
    // non-highlighted caller that passes no ring gets a badge with no visible edge.
    val accent = accentColor ?: tokens.primary
    val checkTint = checkColor ?: Color.White
    val badgeBorder = if (highlighted) Color.White else ringColor ?: Color.Transparent
    val avatarBackground = if (highlighted) Color(0xFFF6F7F9) else Color.White.copy(alpha = 0.14f)
    val unselectedBorder = if (highlighted) Color(0xFFE6E8EC) else Color.White.copy(alpha = 0.18f)
    val outerSize = 62.dp
    // The selected avatar grows from 52dp to 56dp inside a fixed 62dp box, so the tile never
    // changes size and its neighbours do not shift when the selection moves.
    val avatarSize = if (selected) 56.dp else 52.dp

    Box(
        modifier = Modifier.size(outerSize),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier.size(avatarSize),
            shape = CircleShape,
            color = avatarBackground,
            border = BorderStroke(
                width = if (selected) 1.6.dp else 1.dp,
                color = if (selected) accent else unselectedBorder,
            ),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // MentorAvatar gets the same size and background as the surrounding Surface, so
                // the image fills the bordered circle.
                MentorAvatar(
                    mentorId = ui.id,
                    avatar = ui.avatar,
                    name = ui.name,
                    backgroundColor = avatarBackground,
                    iconTint = tokens.textWeak,
                    size = avatarSize,
                )
            }
        }

        // The check badge is drawn only when selected. It is aligned to the bottom-right of the
        // 62dp box, so it sits partly in the 3dp margin around the 56dp avatar and overlaps its
        // rim.
        if (selected) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(18.dp),
                shape = CircleShape,
                color = accent,
                border = BorderStroke(1.2.dp, badgeBorder),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // lineHeight equals fontSize, so the glyph's line box stays 10sp tall and
                    // centres inside the 18dp badge.
                    Text(
                        text = "✓",
                        color = checkTint,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 10.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun MentorAvatar(
    mentorId: Long?,
    avatar: String?,
    name: String,
    backgroundColor: Color,
    iconTint: Color,
    size: Dp = 46.dp,
) {
    val trimmedAvatar = avatar?.trim()?.takeIf { it.isNotBlank() }
    val isRemoteAvatar = remember(trimmedAvatar) {
        trimmedAvatar != null && (trimmedAvatar.startsWith("http://") || trimmedAvatar.startsWith("https://"))
    }
    // Cache key derived from the mentor id and a hash of the avatar value
    val storageKey = remember(mentorId, trimmedAvatar) {
        // The key needs a positive id and a non-blank avatar. The hash is made unsigned before hex
        // formatting, so a hash of -1 becomes "ffffffff", giving for id 7 the key
        // mentor_avatar_7_ffffffff; a different avatar string usually gives a different key.
        if (mentorId != null && mentorId > 0L && trimmedAvatar != null) {
            "mentor_avatar_" + mentorId + "_" + trimmedAvatar.hashCode().toUInt().toString(16)
        } else {
            null
        }
    }
    val resourceRef = remember(mentorId, trimmedAvatar, storageKey, isRemoteAvatar) {
        // This uses the same condition as storageKey, so resourceRef is null exactly when the key
        // is null. The URL is passed only for http(s) values; any other avatar text reaches the
        // reference through the key alone.
        if (mentorId != null && mentorId > 0L && trimmedAvatar != null) {
            ImageResourceRef(
                "mentor_avatar",
                mentorId,
                1,
                storageKey,
                if (isRemoteAvatar) trimmedAvatar else null,
            )
        } else {
            null
        }
    }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // The branch depends only on the avatar text, not on resourceRef. A non-blank avatar with
        // a null or non-positive id still goes to SecureAsyncImage, with a null imageRef and a
        // fallback URL only when the value is remote.
        if (trimmedAvatar != null) {
            SecureAsyncImage(
                imageRef = resourceRef,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = if (isRemoteAvatar) trimmedAvatar else null,
            )
        } else {
            // Without an avatar, a generic icon at 48% of the circle is shown, so a 56dp avatar
            // gets an icon of about 26.9dp.
            AppIcon(
                resId = AppIcons.mine,
                contentDescription = name,
                tint = iconTint,
                size = size * 0.48f,
            )
        }
    }
}
