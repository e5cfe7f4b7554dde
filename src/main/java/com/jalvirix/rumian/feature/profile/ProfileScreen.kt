/*
 * Renders the profile page: a themed gradient background with a settings action, a profile header,
 * a VIP capsule and banner, a sleep-score card with a mini week chart, and a tappable function
 * list. rememberProfilePalette turns the sleep theme tokens into an animated ProfilePalette.
 * ProfileScreen computes that palette once per composition and passes it, with the state and
 * navigation callbacks, to ProfileScreenContent. The internal card composables take the same
 * palette plus a night or outlined flag: that flag gives a 1dp cardStroke border and no shadow,
 * otherwise a faint day shadow. Every clickable here passes indication = null, so taps show no
 * ripple.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import com.jalvirix.rumian.core.ui.theme.lerpColor

/**
 * Near-transparent shadow tints shared by every day-mode shadow in this file: the avatar, the VIP
 * banner, the focus card and the function list.
 */
private val DayShadowAmbient = ProfileVisualColors.ShadowBase.copy(alpha = 0.04f)
private val DayShadowSpot = ProfileVisualColors.ShadowBase.copy(alpha = 0.015f)

// Builds the night or day palette from the sleep theme tokens; every colour is animated
// so switching themes cross-fades.
@Composable
private fun rememberProfilePalette(isNight: Boolean): ProfilePalette {
    val tokens = LocalSleepTokens.current

    // Night targets blend 10% of primary into the page top and colour the chart with primary. Both
    // branches feed the same twenty animations below, so toggling isNight retargets them instead
    // of swapping colours at once.
    val raw = if (isNight) {
        ProfilePalette(
            pageTop = lerpColor(tokens.bg0, tokens.primary, 0.10f),
            pageMid = tokens.bg1,
            pageBottom = tokens.bg2,

            cardBg = tokens.surface0,
            cardStroke = tokens.stroke,
            title = tokens.textStrong,
            subTitle = tokens.textWeak,
            tertiaryText = tokens.textHint,

            iconBg = lerpColor(tokens.surface1, tokens.tintGlass, 0.05f),
            iconTint = tokens.textWeak.copy(alpha = 0.92f),

            actionBg = tokens.primary,
            actionFg = tokens.onPrimary,

            vipStart = lerpColor(ProfileVisualColors.VipNightStartTint, tokens.primary, 0.20f),
            vipMid = lerpColor(ProfileVisualColors.VipNightMidTint, tokens.primary, 0.22f),
            vipEnd = lerpColor(ProfileVisualColors.VipNightEndTint, tokens.primary, 0.26f),
            vipButtonBg = ProfileVisualColors.VipButton,
            vipButtonFg = ProfileVisualColors.OnVipButton,

            chartNormal = tokens.surface2,
            chartActiveTop = tokens.primary,
            chartActiveBottom = tokens.primary.copy(alpha = 0.56f)
        )
    } else {
        // Day targets blend only 7% of primary into the page top and colour the chart with the
        // warning tokens instead of primary.
        ProfilePalette(
            pageTop = lerpColor(tokens.bg0, tokens.primary, 0.07f),
            pageMid = tokens.bg1,
            pageBottom = tokens.bg2,

            cardBg = tokens.surfaceElevated,
            cardStroke = tokens.strokeSubtle,
            title = tokens.textStrong,
            subTitle = tokens.textWeak,
            tertiaryText = tokens.textHint,

            iconBg = tokens.surface2,
            iconTint = tokens.textWeak,

            actionBg = tokens.primary,
            actionFg = tokens.onPrimary,

            vipStart = ProfileVisualColors.VipDayStart,
            vipMid = ProfileVisualColors.VipDayMid,
            vipEnd = ProfileVisualColors.VipDayEnd,
            vipButtonBg = ProfileVisualColors.VipButton,
            vipButtonFg = ProfileVisualColors.OnVipButton,

            chartNormal = tokens.warningContainer,
            chartActiveTop = tokens.warning,
            chartActiveBottom = tokens.warning.copy(alpha = 0.46f)
        )
    }

    // Every colour has its own animateColorAsState, called unconditionally in a fixed order.
    // Because the targets come from the tokens, a token change fades too, not only a night/day
    // switch. During a fade the returned palette holds new values on every frame.
    val pageTop by animateColorAsState(raw.pageTop, label = "profile_pageTop")
    val pageMid by animateColorAsState(raw.pageMid, label = "profile_pageMid")
    val pageBottom by animateColorAsState(raw.pageBottom, label = "profile_pageBottom")

    val cardBg by animateColorAsState(raw.cardBg, label = "profile_cardBg")
    val cardStroke by animateColorAsState(raw.cardStroke, label = "profile_cardStroke")
    val title by animateColorAsState(raw.title, label = "profile_title")
    val subTitle by animateColorAsState(raw.subTitle, label = "profile_subTitle")
    val tertiaryText by animateColorAsState(raw.tertiaryText, label = "profile_tertiaryText")

    val iconBg by animateColorAsState(raw.iconBg, label = "profile_iconBg")
    val iconTint by animateColorAsState(raw.iconTint, label = "profile_iconTint")
    val actionBg by animateColorAsState(raw.actionBg, label = "profile_actionBg")
    val actionFg by animateColorAsState(raw.actionFg, label = "profile_actionFg")

    val vipStart by animateColorAsState(raw.vipStart, label = "profile_vipStart")
    val vipMid by animateColorAsState(raw.vipMid, label = "profile_vipMid")
    val vipEnd by animateColorAsState(raw.vipEnd, label = "profile_vipEnd")
    // vipButtonBg and vipButtonFg have the same constant targets in both branches, so these two
    // animations stay at rest when isNight flips.
    val vipButtonBg by animateColorAsState(raw.vipButtonBg, label = "profile_vipButtonBg")
    val vipButtonFg by animateColorAsState(raw.vipButtonFg, label = "profile_vipButtonFg")

    val chartNormal by animateColorAsState(raw.chartNormal, label = "profile_chartNormal")
    val chartActiveTop by animateColorAsState(raw.chartActiveTop, label = "profile_chartActiveTop")
    val chartActiveBottom by animateColorAsState(raw.chartActiveBottom, label = "profile_chartActiveBottom")

    // Built from the animated values, not from raw, so callers see the in-between colours while a
    // fade runs.
    return ProfilePalette(
        pageTop = pageTop,
        pageMid = pageMid,
        pageBottom = pageBottom,
        cardBg = cardBg,
        cardStroke = cardStroke,
        title = title,
        subTitle = subTitle,
        tertiaryText = tertiaryText,
        iconBg = iconBg,
        iconTint = iconTint,
        actionBg = actionBg,
        actionFg = actionFg,
        vipStart = vipStart,
        vipMid = vipMid,
        vipEnd = vipEnd,
        vipButtonBg = vipButtonBg,
        vipButtonFg = vipButtonFg,
        chartNormal = chartNormal,
        chartActiveTop = chartActiveTop,
        chartActiveBottom = chartActiveBottom
    )
}

/**
 * Hosts the profile page: it picks the palette for the current night flag, matches the system bars
 * to it, paints a three-stop vertical gradient and layers the content and the top action bar over
 * it.
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onEvent: (ProfileUiEvent) -> Unit,
    onNavigateToProfileDetail: () -> Unit,
    onNavigateToFavorite: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToPlaylist: () -> Unit,
    onNavigateToSleepReports: () -> Unit,
    onNavigateToSleepOptimization: () -> Unit,
) {
    val visuals = LocalSleepVisuals.current
    val tokens = LocalSleepTokens.current
    val night = visuals.isNight
    val palette = rememberProfilePalette(night)
    val spacing = LocalSleepSpacing.current

    // The status bar takes the animated pageTop, so it fades together with the top edge of the
    // gradient. The navigation bar uses tokens.surface0 directly, without animation.
    RememberSystemBarStyle(
        state = SystemBarState.fromBackgrounds(
            statusBarBackground = palette.pageTop,
            navigationBarBackground = tokens.surface0,
        ),
    )

    // Box children stack in declaration order, so the TopActionBar declared after the Surface is
    // drawn over the content and receives taps in its area first.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(palette.pageTop, palette.pageMid, palette.pageBottom),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Transparent so the page gradient painted by the enclosing Box shows through behind the
        // content.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.Transparent,
        ) {
            // The trailing () invokes the function value that ProfileScreenContent returns, inside
            // this Surface.
            ProfileScreenContent(
                spacing = spacing,
                state = state,
                onNavigateToProfileDetail = onNavigateToProfileDetail,
                onEvent = onEvent,
                palette = palette,
                isNight = night,
                onNavigateToSleepReports = onNavigateToSleepReports,
                onNavigateToFavorite = onNavigateToFavorite,
                onNavigateToHistory = onNavigateToHistory,
                onNavigateToPlaylist = onNavigateToPlaylist,
                onNavigateToSleepOptimization = onNavigateToSleepOptimization,
            )()
        }

        // Logged-in users open their profile detail; others are asked to log in.
        TopActionBar(
            palette = palette,
            onClick = {
                if (state.isLoggedIn) {
                    onNavigateToProfileDetail()
                } else {
                    onEvent(ProfileUiEvent.OnLoginClick)
                }
            },
        )
    }
}

/**
 * Right-aligned settings icon placed below the status bar inset. The whole touchTarget-sized box
 * takes the click, not just the smaller icon.
 */
@Composable
private fun TopActionBar(
    palette: ProfilePalette,
    onClick: () -> Unit,
) {
    val actionInteraction = remember { MutableInteractionSource() }
    val spacing = LocalSleepSpacing.current
    val sizes = LocalSleepIconSizes.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(
                start = spacing.pageHorizontal,
                top = spacing.xs,
                end = spacing.pageHorizontal,
            ),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(spacing.touchTarget)
                .clickable(
                    interactionSource = actionInteraction,
                    indication = null,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                resId = AppIcons.setting,
                contentDescription = "Settings",
                tint = palette.title,
                size = sizes.standard,
            )
        }
    }
}

// Profile header: the avatar, the name with the VIP button, and the subtitle.
// Avatar and name both open the profile when logged in, otherwise the login.
@Composable
internal fun ProfileHeader(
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
    // One painter serves three cases: placeholder while the image loads, error image if loading
    // fails, and fallback when the model is null.
    val placeholderPainter = painterResource(R.drawable.default_avatar)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = spacing.xxl, bottom = spacing.xxs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Modifier order matters here. The day shadow comes before clip, so it is drawn outside
        // the circle rather than clipped away. The night border comes after clip and background,
        // so it traces the circle's edge.
        Box(
            modifier = Modifier
                .size(82.dp)
                .then(
                    if (isDarkTheme) {
                        Modifier
                    } else {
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
            // A blank avatarUrl becomes a null model, which Coil answers with the fallback painter
            // without starting a request.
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
                // weight(1f, fill = false) lets the name take only the width it needs, up to the
                // remaining space. A short name keeps the VIP capsule beside it, and a long name
                // is ellipsised instead of pushing the capsule off the row.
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
            // No maxLines is set, so a long subtitle wraps onto more lines instead of being cut.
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

/**
 * Pill-shaped button at least 72dp wide and 28dp tall. Its horizontal gradient has a lighter
 * centre, and a diagonal shine band sweeps over it on a loop.
 */
@Composable
private fun VipCapsuleButton(
    label: String,
    onClick: () -> Unit,
    palette: ProfilePalette
) {
    val interactionSource = remember { MutableInteractionSource() }
    val s = LocalSleepSpacing.current
    val shape = RoundedCornerShape(LocalSleepRadii.current.pill)
    val shineTransition = rememberInfiniteTransition(label = "vip_capsule_shine")
    // Each 2200 ms cycle runs the offset linearly from -0.9 to 1.9 in the first 850 ms, then holds
    // it at 1.9 for 1350 ms. The shine therefore passes once, pauses, and restarts at -0.9.
    val shineOffset: State<Float> = shineTransition.animateFloat(
        initialValue = -0.9f,
        targetValue = 1.9f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 2200
                -0.9f at 0
                1.9f at 850 using LinearEasing
                1.9f at 2200
            }
        ),
        label = "vip_capsule_shine_offset"
    )
    Box(
        modifier =
            Modifier
                .widthIn(min = 72.dp)
                .height(28.dp)
                .clip(shape)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            palette.vipButtonBg,
                            lerpColor(palette.vipButtonBg, ProfileVisualColors.OnDark, 0.22f),
                            palette.vipButtonBg
                        )
                    )
                )
                .border(
                    width = 0.6.dp,
                    color = ProfileVisualColors.OnDark.copy(alpha = 0.36f),
                    shape = shape
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                ),
        contentAlignment = Alignment.Center
    ) {
        // The label is declared before the Canvas, so the shine band is drawn over the text.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = s.md),
            color = palette.vipButtonFg,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
        )
        // Diagonal highlight band sweeping across the capsule.
        Canvas(modifier = Modifier.matchParentSize()) {
            // On a 100px-wide capsule the band reaches 42px either side of travel. At offset -0.9
            // it lies roughly between -132 and -48 px, and at 1.9 between 148 and 232 px. It is
            // therefore outside the capsule at both ends and unseen during the hold.
            val bandWidth = size.width * 0.42f
            // shineOffset.value is read inside the draw block, so each animation frame only
            // redraws the Canvas instead of recomposing the button.
            val travel = size.width * shineOffset.value
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.Transparent,
                        ProfileVisualColors.OnDark.copy(alpha = 0.52f),
                        Color.Transparent
                    ),
                    start = Offset(
                        x = travel - bandWidth,
                        y = size.height
                    ),
                    end = Offset(
                        x = travel + bandWidth,
                        y = 0f
                    )
                ),
                size = size
            )
        }
    }
}

private data class ShortcutFeature(
    val icon: ImageVector,
    val label: String,
    val route: String
)

/**
 * These three palettes hold fixed ARGB values that ignore the theme tokens and the night flag.
 * Each has a background, three fill tones, a border and two accents.
 */
private object ProbeMountainPalette {
    val bg = Color(0xFF0E1420)
    val far = Color(0xFF1D2739)
    val mid = Color(0xFF141C2B)
    val near = Color(0xFF0C121D)
    val border = Color(0xFF2E4A68)
    val accent = Color(0xFF7EA3CF)
    val accentSoft = Color(0xFFB8CFEB)
}

private object ProbeCloudPalette {
    val bg = Color(0xFF1C1A16)
    val purple = Color(0xFF2D2740)
    val orange = Color(0xFF3A2E24)
    val blue = Color(0xFF203244)
    val border = Color(0xFF4D4A42)
    val accent = Color(0xFFC3AA79)
    val accentSoft = Color(0xFFE4D3AE)
}

private object ProbeWildPalette {
    val bg = Color(0xFF121916)
    val green = Color(0xFF243426)
    val brown = Color(0xFF352A1E)
    val stone = Color(0xFF2E3536)
    val border = Color(0xFF46503B)
    val accent = Color(0xFF9EBB84)
    val accentSoft = Color(0xFFC9DDB4)
}

// VIP banner card: a gradient panel with a title, subtitle and action button.
// The night visual draws a border instead of a shadow.
@Composable
internal fun VipBannerCard(
    title: String,
    subtitle: String,
    buttonText: String,
    onClick: () -> Unit,
    palette: ProfilePalette,
    useNightVisual: Boolean,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val sp = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // The gradient runs from (0,0) to a fixed (1100, 360) px, whatever the card's size. On a
    // 1000×250 px card the bottom-right corner projects to about 0.89 of that axis, so it shows a
    // colour between vipMid and vipEnd. Only the button box below takes clicks; the rest of the
    // card ignores taps.
    Box(
        Modifier
            .fillMaxWidth()
            .height(84.dp)
            .then(
                if (useNightVisual) {
                    Modifier
                } else {
                    // Day only: the shadow goes before the clip, so it renders outside the rounded
                    // rectangle instead of being clipped.
                    Modifier.shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(radii.xl),
                        ambientColor = DayShadowAmbient,
                        spotColor = DayShadowSpot,
                    )
                }
            )
            .clip(RoundedCornerShape(radii.xl))
            .background(
                Brush.linearGradient(
                    colors = listOf(palette.vipStart, palette.vipMid, palette.vipEnd),
                    start = Offset.Zero,
                    end = Offset(x = 1100f, y = 360f)
                )
            )
            .then(
                if (useNightVisual) {
                    // Night only: the border replaces the shadow and comes after clip and
                    // background, so it traces the rounded edge. The padding that follows insets
                    // the content inside the gradient.
                    Modifier.border(
                        width = 1.dp,
                        color = palette.cardStroke,
                        shape = RoundedCornerShape(radii.xl),
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = sp.xl, vertical = sp.md)
    ) {
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The title, the cursive "plus" and the subtitle use fixed OnDark tones at
                    // full, 0.9 and 0.5 alpha, not palette text colours, so they look the same in
                    // both themes.
                    Text(
                        text = title,
                        color = ProfileVisualColors.OnDark,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(Modifier.width(sp.xs))
                    Text(
                        text = "plus",
                        color = ProfileVisualColors.OnDark.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Cursive)
                    )
                }
                Spacer(Modifier.height(sp.sm))
                Text(
                    text = subtitle,
                    color = ProfileVisualColors.OnDark.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Normal)
                )
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(radii.lg))
                    .background(palette.vipButtonBg)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    )
                    .padding(horizontal = sp.md, vertical = sp.xs),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    buttonText,
                    color = palette.vipButtonFg,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                )
            }
        }
    }
}

/**
 * Card pairing today's focus text and the average score with a seven-slot bar chart and weekday
 * labels; the whole card is one click target. maxScore is the largest week score floored at 1, so
 * an empty or all-zero week divides by 1 instead of 0.
 */
@Composable
internal fun FocusCard(
    todayFocusValue: String,
    averageScore: Int,
    hasAnalysis: Boolean,
    weekScores: List<Int>,
    onClick: () -> Unit,
    palette: ProfilePalette,
    isDarkTheme: Boolean
) {
    val interactionSource = remember { MutableInteractionSource() }
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current

    // 顺序：五、六、日、一、二、三、四
    val weekDays = remember { listOf("五", "六", "日", "一", "二", "三", "四") }
    // 自适应最大值
    val maxScore = (weekScores.maxOrNull() ?: 1).coerceAtLeast(1)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(112.dp)
            .then(
                if (isDarkTheme) {
                    Modifier
                } else {
                    Modifier.shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(radii.xl),
                        ambientColor = DayShadowAmbient,
                        spotColor = DayShadowSpot
                    )
                }
            )
            .clip(RoundedCornerShape(radii.xl))
            .background(palette.cardBg)
            .then(
                if (isDarkTheme) {
                    Modifier.border(1.dp, palette.cardStroke, RoundedCornerShape(radii.xl))
                } else {
                    Modifier
                }
            )
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = spacing.xxl, vertical = spacing.lg)
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // 左侧
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = spacing.xxs),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(todayFocusValue, color = palette.title, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium))
                Spacer(Modifier.height(spacing.sm))
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Clamped for display only: 120 shows as 100 and -5 as 0. When hasAnalysis is
                    // false, "--" is shown whatever averageScore holds.
                    Text(
                        text = if (hasAnalysis) averageScore.coerceIn(0, 100).toString() else "--",
                        color = palette.title,
                        style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(Modifier.width(spacing.sm))
                    Text(
                        "分",
                        color = palette.subTitle,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        modifier = Modifier.padding(bottom = 3.dp)
                    )
                }
            }

            Spacer(Modifier.width(spacing.md))

            // 右侧 (图表与星期一起对齐)
            Column(
                modifier = Modifier
                    .width(132.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The chart and the label row below share the same 132dp width and split it
                // evenly, so bar i sits centred over label i. This holds only when weekScores has
                // seven entries or is empty, since the placeholder also has seven.
                MiniWeekBarChartAligned(
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    weekScores,
                    maxScore,
                    palette.chartNormal,
                    palette.chartActiveTop,
                    palette.chartActiveBottom
                )

                Spacer(Modifier.height(spacing.xxs))

                // 对称对齐的星期文字
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The highlighted label is always index 5 of weekDays. This does not depend on
                    // which bar the chart highlights.
                    weekDays.forEachIndexed { index, day ->
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = day,
                                color = if (index == 5) palette.title else palette.tertiaryText, // index 5 高亮
                                fontSize = 8.sp,
                                fontWeight = if (index == 5) FontWeight.Medium else FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one slot per value. The first largest value becomes a gradient rounded bar whose height
 * scales against maxValue, and every other value becomes a flat 5dp rounded line on the baseline.
 */
@Composable
private fun MiniWeekBarChartAligned(
    modifier: Modifier = Modifier,
    values: List<Int>,
    maxValue: Int,
    baseColor: Color,
    highlightStart: Color,
    highlightEnd: Color
) {
    Canvas(modifier = modifier) {
        // Placeholder bars shown when there is no data yet.
        val chartValues = values.ifEmpty { listOf(2, 2, 2, 25, 2, 2, 2) }
        // chartValues is never empty here, so this floor only guards the division that gives
        // slotWidth.
        val count = chartValues.size.coerceAtLeast(1)
        // The baseline sits at 102% of the height, just below the canvas bottom, and bars may rise
        // to 24% from the top. On a 50dp canvas that gives a 12dp top, a 51dp baseline and 39dp of
        // usable height.
        val topPadding = size.height * 0.24f
        val bottomPadding = size.height * 1.02f
        val usableHeight = bottomPadding - topPadding
        // For example, 132dp across seven values gives slots of about 18.9dp and bars of about
        // 11.7dp, each centred in its slot.
        val slotWidth = size.width / count
        val barWidth = slotWidth * 0.62f
        // indexOf returns the first match, so with tied maxima the earliest one is highlighted.
        // maxOrNull cannot return null because chartValues is non-empty.
        val maxIndex = chartValues.indexOf(chartValues.maxOrNull()).coerceAtLeast(0)

        chartValues.forEachIndexed { index, value ->
            val x = index * slotWidth + slotWidth / 2f - barWidth / 2f
            // Ratios are clamped to 0..1. With an empty weekScores, FocusCard passes maxValue 1,
            // so the placeholder's 25 gives ratio 1 and index 3 is drawn at full height.
            val heightRatio = (value.toFloat() / maxValue).coerceIn(0f, 1f)
            // A zero or negative value gives ratio 0, yet the highlighted bar still gets a 2dp
            // height so it stays visible.
            val barHeight = if (heightRatio == 0f) 2.dp.toPx() else usableHeight * heightRatio
            val top = bottomPadding - barHeight

            if (index == maxIndex) {
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(highlightStart, highlightEnd)
                    ),
                    topLeft = Offset(x, top),
                    size = Size(barWidth, barHeight),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx())
                )
            } else {
                drawLine(
                    color = baseColor,
                    start = Offset(x, bottomPadding),
                    end = Offset(x + barWidth, bottomPadding),
                    strokeWidth = 5.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

/**
 * Card holding one FunctionalRow per item, in list order. With outlined set it draws a 1dp
 * cardStroke border and no shadow; otherwise it draws the day shadow and no border. Rows supply
 * their own horizontal padding, so the card adds only vertical padding, and an empty list leaves a
 * card of just that padding.
 */
@Composable
internal fun FunctionalList(items: List<FunctionalItem>, palette: ProfilePalette, outlined: Boolean) {
    val spacing = LocalSleepSpacing.current
    val radius = LocalSleepRadii.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (outlined) Modifier else Modifier.shadow(
                    elevation = 6.dp,
                    shape = RoundedCornerShape(radius.xl),
                    ambientColor = DayShadowAmbient,
                    spotColor = DayShadowSpot
                )
            )
            .clip(RoundedCornerShape(radius.xl))
            .background(palette.cardBg)
            .then(
                if (outlined) Modifier.border(1.dp, palette.cardStroke, RoundedCornerShape(radius.xl)) else Modifier
            )
            .padding(horizontal = 0.dp, vertical = spacing.sm)
    ) {
        items.forEach { FunctionalRow(it, palette) }
    }
}

// One tappable row of the functional list: icon tile, title and a trailing arrow.
@Composable
private fun FunctionalRow(
    item: FunctionalItem,
    palette: ProfilePalette,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val spacing = LocalSleepSpacing.current
    val radius = LocalSleepRadii.current
    val iconSizes = LocalSleepIconSizes.current
    val componentSizes = LocalSleepComponentSizes.current

    // The whole row at roomyRowHeight is the click target, so taps on the gaps or the arrow also
    // run item.onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(componentSizes.roomyRowHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = item.onClick,
            )
            .padding(horizontal = spacing.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(componentSizes.smallIconContainer)
                .clip(RoundedCornerShape(radius.sm))
                .background(palette.iconBg),
            contentAlignment = Alignment.Center,
        ) {
            // The tile icon uses item.title as its content description, while the trailing arrow
            // below passes null.
            AppIcon(resId = item.icon, contentDescription = item.title, size = iconSizes.small, tint = palette.iconTint)
        }

        Spacer(modifier = Modifier.width(spacing.md))

        Text(
            text = item.title,
            modifier = Modifier.weight(1f),
            color = palette.title,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Normal),
        )

        AppIcon(resId = AppIcons.right, contentDescription = null, size = iconSizes.compact, tint = palette.tertiaryText)
    }
}
