package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

/**
 * These alphas are very low, so the shadow in the light theme stays barely visible.
 */
private val DayShadowAmbient = ProfileVisualColors.shadowBase.copy(alpha = 0.04f)

private val DayShadowSpot = ProfileVisualColors.shadowBase.copy(alpha = 0.015f)

// Profile header: the avatar, the name with the VIP button, and the subtitle.
// Avatar and name both open the profile when logged in, otherwise the login.
@Composable
private fun ProfileHeader(
    title: String,
    subtitle: String,
    vipText: String,
    avatarUrl: String,
    hasProfile: Boolean,
    onProfileClick: () -> Unit,
    onLoginClick: () -> Unit,
    onVipClick: () -> Unit,
    palette: ProfilePalette,
    isDarkTheme: Boolean
) {
    val spacing = LocalSleepSpacing.current
    // One painter serves as placeholder, error and fallback. A loading, failed or missing avatar
    // all show the same default image.
    val placeholderPainter = painterResource(R.drawable.default_avatar)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = spacing.xxl, bottom = spacing.xxs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(82.dp)
                .then(
                    if (isDarkTheme) {
                        Modifier
                    } else {
                        // The shadow must come before clip(CircleShape). Clipping first would cut
                        // the shadow off at the circle's edge.
                        Modifier.shadow(
                            6.dp,
                            CircleShape,
                            ambientColor = DayShadowAmbient,
                            spotColor = DayShadowSpot
                        )
                    }
                )
                .clip(CircleShape)
                .background(palette.cardBg)
                .then(
                    if (isDarkTheme) {
                        // Dark theme uses a border instead of the shadow. It comes after clip and
                        // background, so the ring is drawn over the filled circle.
                        Modifier.border(1.dp, palette.cardStroke, CircleShape)
                    } else {
                        Modifier
                    }
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        if (hasProfile) {
                            onProfileClick()
                        } else {
                            onLoginClick()
                        }
                    }
                )
        ) {
            // A blank URL becomes null, so Coil shows the fallback painter straight away instead
            // of trying to load an empty address and failing.
            AsyncImage(
                model = avatarUrl.ifBlank { null },
                contentDescription = "Avatar",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(palette.cardBg),
                placeholder = placeholderPainter,
                error = placeholderPainter,
                fallback = placeholderPainter,
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.width(spacing.lg))
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight with fill = false lets a long name shrink and ellipsize so the VIP
                // button stays on screen. A short name keeps its natural width, so the button sits
                // right after it rather than at the far end.
                Text(
                    text = title,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                if (hasProfile) {
                                    onProfileClick()
                                } else {
                                    onLoginClick()
                                }
                            }
                        ),
                    style = MaterialTheme.typography.displaySmall.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = palette.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.width(spacing.sm))
                VipCapsuleButton(
                    vipText,
                    onVipClick,
                    palette
                )
            }
            Spacer(Modifier.height(spacing.sm))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Normal
                ),
                color = palette.subTitle
            )
        }
    }
}
