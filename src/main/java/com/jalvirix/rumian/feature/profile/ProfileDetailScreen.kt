/*
 * Renders the signed-in user's profile detail page: an avatar and name header, a membership info
 * card, a card with cache, privacy and logout actions, and a footer pinned to the bottom.
 * ProfileDetailScreen reads a ProfileDetailUiState and the theme tokens, builds an animated
 * palette from them, and passes that palette down to every section so night and day styling stay
 * consistent. Clear-cache and logout rows only open local confirmation dialogs, and the caller's
 * callbacks run only after the user confirms. A third dialog is shown and hidden entirely through
 * state.showAlertDialog and onAlertDialogDismiss. Small formatters turn raw cache and membership
 * strings into display text, with fallbacks for blank input.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.components.SleepSettingRow
import com.jalvirix.rumian.core.ui.components.SleepSurfaceCard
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

@Composable
fun ProfileDetailScreen(
    state: ProfileDetailUiState,
    onBackClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onAlertDialogDismiss: () -> Unit,
    onMyOrdersClick: () -> Unit = {},
    onPrivacyPermissionClick: () -> Unit = {},
    onClearCacheClick: () -> Unit = {},
) {
    // Both confirmation flags live in plain remember state rather than in the UI state, so they
    // survive recomposition but reset if the activity is recreated.
    var logoutDialog by remember { mutableStateOf(false) }
    var clearCacheDialog by remember { mutableStateOf(false) }
    val tokens = LocalSleepTokens.current
    val visuals = LocalSleepVisuals.current
    val isNightProfile = visuals.isNight
    // Every color used below comes from this palette, so switching between night and day animates
    // the whole page instead of snapping.
    val palette = rememberProfileDetailPalette(isNight = isNightProfile)
    val topGlowColor = palette.pageTop
    // In day mode the bottom edge reuses pageTop, so both system bars are given the same flat page
    // color; in night mode the bottom edge follows the end of the gradient.
    val bottomEdgeColor = if (isNightProfile) palette.pageBottom else palette.pageTop

    RememberSystemBarStyle(
        if (isNightProfile) {
            SystemBarState.fromBackgrounds(topGlowColor, bottomEdgeColor)
        } else {
            SystemBarState.default(background = palette.pageTop)
        },
    )

    // Night mode paints a three-stop vertical gradient behind the list, while day mode paints a
    // single solid color. The Box also hosts the footer as an overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (isNightProfile) {
                    Modifier.background(
                        Brush.verticalGradient(
                            colors = listOf(
                                palette.pageTop,
                                palette.pageMid,
                                palette.pageBottom,
                            ),
                        ),
                    )
                } else {
                    Modifier.background(palette.pageTop)
                },
            ),
    ) {
        // The 120dp bottom padding leaves room so the last card can scroll clear of the footer,
        // which is overlaid in the same Box. The top padding is 0 because DetailTopBar applies the
        // status bar inset itself.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = 20.dp,
                top = 0.dp,
                end = 20.dp,
                bottom = 120.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                DetailTopBar(
                    onBackClick = onBackClick,
                    palette = palette,
                )
            }
            item {
                DetailHeader(
                    avatarUrl = state.avatarUrl,
                    nickname = state.nickname,
                    userId = state.userId,
                    palette = palette,
                    showBorder = isNightProfile,
                )
            }
            item {
                InfoGroupCard(
                    isVip = state.isVip,
                    vipType = state.vipType,
                    vipExpireTime = state.vipExpireTime,
                    onMyOrdersClick = onMyOrdersClick,
                    palette = palette,
                    showBorder = isNightProfile,
                )
            }
            item {
                ActionGroupCard(
                    cacheSizeText = state.cacheSizeText,
                    cacheLimitText = state.cacheLimitText,
                    isClearingCache = state.isClearingCache,
                    isLoggingOut = state.isLoggingOut,
                    onClearCacheClick = { clearCacheDialog = true },
                    onPrivacyPermissionClick = onPrivacyPermissionClick,
                    onLogoutClick = { logoutDialog = true },
                    palette = palette,
                    showBorder = isNightProfile,
                )
            }
        }

        // The footer is declared after the LazyColumn, so it draws on top of the list.
        // navigationBarsPadding lifts it above the system navigation area before the extra 22dp is
        // applied.
        FooterInfo(
            version = "12.7.0",
            palette = palette,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 22.dp),
        )
    }

    // On confirm, the flag is cleared before the callback runs, so the dialog closes even if the
    // callback changes state or navigates away.
    SleepConfirmDialog(
        visible = clearCacheDialog,
        title = "清理缓存？",
        onDismiss = { clearCacheDialog = false },
        onConfirm = {
            clearCacheDialog = false
            onClearCacheClick()
        },
        containerColor = palette.dialogBg,
        titleColor = palette.textPrimary,
        cancelText = "取消",
        cancelColor = palette.textSecondary,
        confirmText = "清理",
        confirmTextColor = tokens.onPrimary,
    ) {
        Text(
            text = "会删除已缓存的音频和图片，下次播放或查看时会重新下载。",
            color = palette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Unlike the other dialogs, this one passes a confirm button color, palette.logout, to set the
    // destructive confirm button apart.
    SleepConfirmDialog(
        visible = logoutDialog,
        title = "确认退出登录？",
        onDismiss = { logoutDialog = false },
        onConfirm = {
            logoutDialog = false
            onLogoutClick()
        },
        containerColor = palette.dialogBg,
        titleColor = palette.textPrimary,
        cancelText = "取消",
        cancelColor = palette.textSecondary,
        confirmText = "退出",
        confirmTextColor = tokens.contentOnMedia,
        confirmColor = palette.logout,
    ) {
        Text(
            text = "退出后将返回登录页。",
            color = palette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Visibility comes from state, and both buttons call the same dismiss callback. The dialog
    // therefore stays open until the caller sets showAlertDialog back to false.
    SleepConfirmDialog(
        visible = state.showAlertDialog,
        title = "温馨提示",
        onDismiss = onAlertDialogDismiss,
        onConfirm = onAlertDialogDismiss,
        containerColor = palette.dialogBg,
        titleColor = palette.textPrimary,
        cancelText = "关闭",
        cancelColor = palette.textSecondary,
        confirmText = "我知道了",
        confirmTextColor = tokens.onPrimary,
    ) {
        Text(
            text = state.alertMessage.ifBlank { "操作失败，请稍后重试" },
            color = palette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Builds a target palette from the current theme tokens and the night flag. Each of its eleven
 * colors is then run through its own animateColorAsState, and the current frame values are
 * returned. When the tokens or isNight change, each color animates separately toward its new
 * target. The calls must keep the same order and count on every composition, because Compose
 * tracks animation state by call position.
 */
@Composable
private fun rememberProfileDetailPalette(
    isNight: Boolean,
): ProfileDetailPalette {
    val tokens = LocalSleepTokens.current
    val target = ProfileDetailPalette(
        pageTop = if (isNight) {
            // Night mode takes the top color from lerpColor(bg0, primary, 0.10f), which gives the
            // gradient its top stop; day mode uses bg1 directly.
            lerpColor(tokens.bg0, tokens.primary, 0.10f)
        } else {
            tokens.bg1
        },
        pageMid = tokens.bg1,
        pageBottom = if (isNight) tokens.bg2 else tokens.bg1,
        cardBg = tokens.surfaceElevated,
        cardStroke = if (isNight) tokens.stroke else tokens.strokeSubtle,
        textPrimary = tokens.textStrong,
        textSecondary = tokens.textWeak,
        divider = tokens.divider,
        arrow = tokens.textHint,
        logout = tokens.danger,
        dialogBg = tokens.surfaceElevated,
    )
    // The labels only name each animation for tooling; they have no effect on the values.
    return ProfileDetailPalette(
        pageTop = animateColorAsState(target.pageTop, label = "detail_pageTop").value,
        pageMid = animateColorAsState(target.pageMid, label = "detail_pageMid").value,
        pageBottom = animateColorAsState(target.pageBottom, label = "detail_pageBottom").value,
        cardBg = animateColorAsState(target.cardBg, label = "detail_cardBg").value,
        cardStroke = animateColorAsState(target.cardStroke, label = "detail_cardStroke").value,
        textPrimary = animateColorAsState(target.textPrimary, label = "detail_textPrimary").value,
        textSecondary = animateColorAsState(target.textSecondary, label = "detail_textSecondary").value,
        divider = animateColorAsState(target.divider, label = "detail_divider").value,
        arrow = animateColorAsState(target.arrow, label = "detail_arrow").value,
        logout = animateColorAsState(target.logout, label = "detail_logout").value,
        dialogBg = animateColorAsState(target.dialogBg, label = "detail_dialogBg").value,
    )
}

/**
 * Draws only a back button row below the status bar, sized to the theme's touch target so the tap
 * area is larger than the icon.
 */
@Composable
internal fun DetailTopBar(
    onBackClick: () -> Unit,
    palette: ProfileDetailPalette,
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(spacing.touchTarget)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBackClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                resId = AppIcons.back,
                contentDescription = "返回",
                size = iconSizes.standard,
                tint = palette.textPrimary,
            )
        }
    }
}

/**
 * Shows a centered avatar, then the nickname, then the user number. Blank or non-positive inputs
 * get placeholder text instead of empty output.
 */
@Composable
internal fun DetailHeader(
    avatarUrl: String,
    nickname: String,
    userId: Long,
    palette: ProfileDetailPalette,
    showBorder: Boolean,
) {
    val defaultAvatar = painterResource(R.drawable.default_avatar)
    val spacing = LocalSleepSpacing.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = spacing.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping before background keeps the card-colored fill inside the 112dp circle. The run
        // block adds the circular border only when showBorder is true and otherwise returns the
        // modifier chain unchanged.
        Box(
            modifier = Modifier
                .size(112.dp)
                .clip(CircleShape)
                .background(palette.cardBg)
                .run {
                    if (showBorder) {
                        border(1.dp, palette.cardStroke, CircleShape)
                    } else {
                        this
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = avatarUrl.ifBlank { null },
                contentDescription = "avatar",
                modifier = Modifier.fillMaxSize(),
                placeholder = defaultAvatar,
                error = defaultAvatar,
                fallback = defaultAvatar,
                contentScale = ContentScale.Crop,
            )
        }

        Spacer(modifier = Modifier.height(spacing.xl))
        Text(
            text = if (nickname.isBlank()) "未登录" else nickname,
            color = palette.textPrimary,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontWeight = FontWeight.Bold,
            ),
        )

        Spacer(modifier = Modifier.height(spacing.xxs))
        Text(
            text = if (userId > 0L) "用户编号: $userId" else "用户编号: --",
            color = palette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Stacks three rows separated by dividers. The membership type and expiry rows are display-only,
 * with no arrow and no click handler; only the orders row is clickable and shows an arrow.
 */
@Composable
internal fun InfoGroupCard(
    isVip: Boolean,
    vipType: String,
    vipExpireTime: String,
    onMyOrdersClick: () -> Unit,
    palette: ProfileDetailPalette,
    showBorder: Boolean,
) {
    SleepSurfaceCard(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(LocalSleepRadii.current.sm),
        containerColor = palette.cardBg,
        contentPadding = PaddingValues(0.dp),
        border = BorderStroke(1.dp, if (showBorder) palette.cardStroke else Color.Transparent),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            DetailInfoRow(
                iconRes = ProfileDetailDrawables.vipType,
                title = "会员类型",
                value = formatVipType(isVip, vipType),
                titleColor = palette.textPrimary,
                valueColor = palette.textSecondary,
                showArrow = false,
                arrowColor = palette.arrow,
            )
            DividerLine(color = palette.divider)
            DetailInfoRow(
                iconRes = ProfileDetailDrawables.vipExpireTime,
                title = "到期时间",
                value = formatVipExpireTime(vipType, vipExpireTime),
                titleColor = palette.textPrimary,
                valueColor = palette.textSecondary,
                showArrow = false,
                arrowColor = palette.arrow,
            )
            DividerLine(color = palette.divider)
            DetailInfoRow(
                iconRes = ProfileDetailDrawables.myOrder,
                title = "我的订单",
                value = "",
                titleColor = palette.textPrimary,
                valueColor = palette.textSecondary,
                arrowColor = palette.arrow,
                onClick = onMyOrdersClick,
            )
        }
    }
}

/**
 * Groups the cache, privacy and logout rows. The parent turns the cache and logout clicks into
 * dialog openings before passing them in here.
 */
@Composable
internal fun ActionGroupCard(
    cacheSizeText: String,
    cacheLimitText: String,
    isClearingCache: Boolean,
    isLoggingOut: Boolean,
    onClearCacheClick: () -> Unit,
    onPrivacyPermissionClick: () -> Unit,
    onLogoutClick: () -> Unit,
    palette: ProfileDetailPalette,
    showBorder: Boolean,
) {
    SleepSurfaceCard(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(LocalSleepRadii.current.sm),
        containerColor = palette.cardBg,
        contentPadding = PaddingValues(0.dp),
        border = BorderStroke(1.dp, if (showBorder) palette.cardStroke else Color.Transparent),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            DetailInfoRow(
                iconRes = ProfileDetailDrawables.myOrder,
                title = if (isClearingCache) "正在清理缓存" else "清理缓存",
                value = buildCacheValue(cacheSizeText, cacheLimitText),
                titleColor = palette.textPrimary,
                valueColor = palette.textSecondary,
                arrowColor = palette.arrow,
                onClick = onClearCacheClick,
            )
            DividerLine(color = palette.divider)
            DetailInfoRow(
                iconRes = ProfileDetailDrawables.privacyPermission,
                title = "隐私与权限",
                value = "",
                titleColor = palette.textPrimary,
                valueColor = palette.textSecondary,
                arrowColor = palette.arrow,
                onClick = onPrivacyPermissionClick,
            )
            DividerLine(color = palette.divider)
            // While a logout is in progress, the normal row is replaced by a SleepSettingRow that
            // has a danger-colored title and a spinner in place of the arrow. No onClick argument
            // is passed to this replacement row.
            if (isLoggingOut) {
                val iconSizes = LocalSleepIconSizes.current
                SleepSettingRow(
                    title = "退出登录",
                    titleColor = palette.logout,
                    leading = {
                        Image(
                            painter = painterResource(ProfileDetailDrawables.logout),
                            contentDescription = null,
                            modifier = Modifier.size(iconSizes.standard),
                        )
                    },
                    trailing = {
                        CircularProgressIndicator(
                            modifier = Modifier.size(iconSizes.list),
                            color = palette.logout,
                            strokeWidth = 2.dp,
                        )
                    },
                )
            } else {
                // In the idle state the logout title uses textPrimary, not the danger color.
                // Because value is empty, valueColor never shows.
                DetailInfoRow(
                    iconRes = ProfileDetailDrawables.logout,
                    title = "退出登录",
                    value = "",
                    titleColor = palette.textPrimary,
                    valueColor = palette.textPrimary,
                    showArrow = false,
                    arrowColor = palette.arrow,
                    onClick = onLogoutClick,
                )
            }
        }
    }
}

/**
 * Adapts the row arguments to SleepSettingRow. A blank value becomes a null trailingText,
 * showArrow chooses between an arrow lambda and null, and a null onClick is forwarded unchanged.
 */
@Composable
private fun DetailInfoRow(
    iconRes: Int,
    title: String,
    value: String,
    titleColor: Color,
    valueColor: Color,
    showArrow: Boolean = true,
    arrowColor: Color,
    onClick: (() -> Unit)? = null,
) {
    val iconSizes = LocalSleepIconSizes.current
    SleepSettingRow(
        title = title,
        titleColor = titleColor,
        trailingText = value.ifBlank { null },
        trailingColor = valueColor,
        onClick = onClick,
        leading = {
            Image(
                painter = painterResource(iconRes),
                contentDescription = title,
                modifier = Modifier.size(LocalSleepComponentSizes.current.smallIconContainer),
            )
        },
        trailing = if (showArrow) {
            {
                AppIcon(
                    resId = AppIcons.right,
                    contentDescription = null,
                    size = iconSizes.list,
                    tint = arrowColor,
                )
            }
        } else {
            null
        },
    )
}

/**
 * Shows two centered secondary-colored lines, the version string and a cloud service notice; the
 * caller controls placement through modifier.
 */
@Composable
private fun FooterInfo(
    version: String,
    palette: ProfileDetailPalette,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Version: $version",
            color = palette.textSecondary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Normal,
            ),
        )
        Text(
            text = "云服务由阿里云提供",
            color = palette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A full-width 0.7dp divider used between rows inside the cards.
 */
@Composable
private fun DividerLine(
    color: Color,
) {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth(),
        thickness = 0.7.dp,
        color = color,
    )
}

/**
 * Shows the cached size, optionally followed by the limit. For example, ("", "") gives "0 B", ("12
 * MB", "500 MB") gives "12 MB / 500 MB", and ("", "1 GB") gives "0 B / 1 GB".
 */
private fun buildCacheValue(
    cacheSizeText: String,
    cacheLimitText: String,
): String {
    val usedText = cacheSizeText.ifBlank { "0 B" }
    return if (cacheLimitText.isBlank()) {
        usedText
    } else {
        "$usedText / $cacheLimitText"
    }
}

/**
 * For non-VIP users this returns the ordinary-user label and ignores vipType. Otherwise vipType is
 * lowercased before matching, so "Yearly" and "YEARLY" both map to the yearly label, and unknown
 * or blank types fall back to a generic VIP label.
 */
private fun formatVipType(isVip: Boolean, vipType: String): String {
    if (!isVip) {
        return "普通用户"
    }
    return when (vipType.lowercase()) {
        "monthly" -> "月度会员"
        "quarterly" -> "季度会员"
        "yearly" -> "年度会员"
        "permanent" -> "永久会员"
        else -> "VIP会员"
    }
}

/**
 * The permanent check runs first and ignores case, so "Permanent" with any expire string yields
 * the permanent label. After that, a blank expire time gives "--". Otherwise only the part before
 * the first "T" is kept, so "YYYY-MM-DDThh:mm:ss" becomes "YYYY-MM-DD". A string with no "T" is
 * returned whole, and one that starts with "T" collapses to "" and then to "--".
 */
private fun formatVipExpireTime(vipType: String, vipExpireTime: String): String {
    if (vipType.equals("permanent", ignoreCase = true)) {
        return "永久有效"
    }
    if (vipExpireTime.isBlank()) {
        return "--"
    }
    val dateOnly = vipExpireTime.substringBefore("T")
    return dateOnly.ifBlank { "--" }
}
