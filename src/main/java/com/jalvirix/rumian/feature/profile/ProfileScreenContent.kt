/*
 * Draws the profile page as one scrolling lazy list of five fixed items: a header, a membership
 * banner, a focus summary card and two lists of navigation entries. Every text and flag shown
 * comes from the ProfileUiState given at construction. Login and membership taps are sent upward
 * as ProfileUiEvent values through onEvent, while the other taps call the navigation lambdas
 * directly. The palette and isNight flag go to each child to pick its light or dark look.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.SleepSpacing

/**
 * Takes the state and all callbacks as constructor values so that invoke() needs no parameters;
 * spacing sets every padding and gap in the list.
 */
internal class ProfileScreenContent(
    private val spacing: SleepSpacing,
    private val state: ProfileUiState,
    private val onNavigateToProfileDetail: () -> Unit,
    private val onEvent: (ProfileUiEvent) -> Unit,
    private val palette: ProfilePalette,
    private val isNight: Boolean,
    private val onNavigateToSleepReports: () -> Unit,
    private val onNavigateToFavorite: () -> Unit,
    private val onNavigateToHistory: () -> Unit,
    private val onNavigateToPlaylist: () -> Unit,
    private val onNavigateToSleepOptimization: () -> Unit
) {
    @Composable
    operator fun invoke() {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(
                start = spacing.pageHorizontal,
                top = 52.dp + spacing.lg,
                end = spacing.pageHorizontal,
                bottom = spacing.sectionVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(spacing.lg)
        ) {
            item {
                ProfileHeader(
                    title = state.userName,
                    subtitle = state.memberStatusText,
                    vipText = state.vipButtonText.ifBlank { "开通会员" },
                    avatarUrl = state.avatarUrl,
                    hasProfile = state.isLoggedIn,
                    onProfileClick = onNavigateToProfileDetail,
                    onLoginClick = { onEvent(ProfileUiEvent.OnLoginClick) },
                    onVipClick = { onEvent(ProfileUiEvent.OnVipClick) },
                    palette = palette,
                    isDarkTheme = isNight,
                )
            }
            item {
                VipBannerCard(
                    title = state.vipTitle,
                    subtitle = state.vipSubTitle,
                    buttonText = state.vipButtonText,
                    onClick = { onEvent(ProfileUiEvent.OnVipClick) },
                    palette = palette,
                    useNightVisual = isNight,
                )
            }
            item {
                FocusCard(
                    todayFocusValue = state.focusTitle,
                    averageScore = state.focusMinutes,
                    hasAnalysis = state.focusScoreAvailable,
                    weekScores = state.weekFocus,
                    onClick = onNavigateToSleepReports,
                    palette = palette,
                    isDarkTheme = isNight,
                )
            }
            item {
                // Each FunctionalItem pairs a label and icon with the navigation callback it
                // calls; isNight switches the lists to their outlined style.
                FunctionalList(
                    items = listOf(
                        FunctionalItem("我喜欢的", AppIcons.favorited, onNavigateToFavorite),
                        FunctionalItem("播放历史", AppIcons.clockFill, onNavigateToHistory),
                        FunctionalItem("我的播单", AppIcons.playlistFill, onNavigateToPlaylist),
                    ),
                    palette = palette,
                    outlined = isNight
                )
            }
            // The sleep optimization entry sits in its own list, apart from the three entries
            // above.
            item {
                FunctionalList(
                    items = listOf(
                        FunctionalItem("睡眠体验优化", AppIcons.sleep, onNavigateToSleepOptimization),
                    ),
                    palette = palette,
                    outlined = isNight
                )
            }

        }
    }
}
