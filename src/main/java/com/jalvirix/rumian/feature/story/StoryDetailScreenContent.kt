/*
 * Lays out the story detail screen as a Box: a scrolling list holds the header, the intro and,
 * when there are several tracks, one row per track, and a collapsing top bar and a bottom play bar
 * are stacked over that list. Data, colors and callbacks all arrive as parameters. The only state
 * written here is showShareSheet, which the share action sets to true. Each track row works out
 * its highlight by comparing its audioId with uiState.playingAudioId.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBar
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBarAction
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.theme.SleepTokens
import com.jalvirix.rumian.feature.content.ContentTagChipUi

/**
 * Stateless apart from showShareSheet, so the caller owns the scroll state, collapse progress and
 * every click handler.
 */
@Composable
internal fun StoryDetailScreenContent(
    listState: LazyListState,
    headerImageRef: ImageResourceRef?,
    story: ContentCollectionEntity?,
    title: String,
    durationText: String,
    uiState: StoryDetailUiState,
    allChips: List<ContentTagChipUi>,
    baseBg: Color,
    statusBarTop: Dp,
    chipBg: Color,
    chipText: Color,
    onTagClick: (ContentTagChipUi) -> Unit,
    intro: String,
    introTextColor: Color,
    textWeak: Color,
    onMentorSelected: (Long) -> Unit,
    hasMultipleTracks: Boolean,
    textStrong: Color,
    tracks: List<StoryTrackUi>,
    onTrackClick: (Long) -> Unit,
    onTrackPlayPauseClick: (Long) -> Unit,
    surfaceSoft: Color,
    textSecondary: Color,
    tokens: SleepTokens,
    onFavoriteClick: () -> Unit,
    onBack: () -> Unit,
    bottomButtonText: String,
    bottomButtonIconRes: Int,
    onBottomPrimaryClick: () -> Unit,
    bottomBtnBg: Color,
    bottomBtnTextColor: Color,
    headerHeight: Dp,
    pageHPadding: Dp,
    topBarProgress: State<Float>,
    showShareSheet: MutableState<Boolean>,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The 132dp bottom padding adds scrollable space after the last item, so the final rows
        // can scroll up from under the BottomPlayBar that overlays the list's bottom edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 132.dp),
        ) {
            // Compose requires every key in one lazy list to be unique. The fixed keys "header"
            // and "intro" must therefore never match a track's audioId key, and two tracks with
            // the same audioId would break the list.
            item(key = "header") {
                StoryDetailHeader(
                    headerImageRef = headerImageRef,
                    story = story,
                    title = title,
                    durationText = durationText,
                    uiState = uiState,
                    allChips = allChips,
                    baseBg = baseBg,
                    statusBarTop = statusBarTop,
                    headerHeight = headerHeight,
                    pageHPadding = pageHPadding,
                    chipBg = chipBg,
                    chipText = chipText,
                    onTagClick = onTagClick,
                )
            }

            item(key = "intro") {
                StoryIntroSection(
                    baseBg = baseBg,
                    pageHPadding = pageHPadding,
                    intro = intro,
                    introTextColor = introTextColor,
                    uiState = uiState,
                    textWeak = textWeak,
                    onMentorSelected = onMentorSelected,
                    hasMultipleTracks = hasMultipleTracks,
                    textStrong = textStrong,
                )
            }

            // A story with one track or none gets no track rows at all. The same flag also goes to
            // StoryIntroSection, so the two sections change together.
            if (hasMultipleTracks) {
                items(
                    items = tracks,
                    key = { it.audioId },
                ) { item ->
                    val isActive = uiState.playingAudioId?.let { it == item.audioId } ?: false
                    // A row counts as playing only if it is the active row and playback is
                    // running. If playingAudioId is null, no row is active. If playingAudioId is 7
                    // and isPlaying is false, row 7 is active but shows as paused.
                    val isPlaying = isActive && uiState.isPlaying
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = baseBg,
                    ) {
                        StoryTrackSurfaceContent(
                            item = item,
                            onTrackClick = onTrackClick,
                            onTrackPlayPauseClick = onTrackPlayPauseClick,
                            isActive = isActive,
                            isPlaying = isPlaying,
                            pageHPadding = pageHPadding,
                            surfaceSoft = surfaceSoft,
                            textStrong = textStrong,
                            textSecondary = textSecondary,
                            tokens = tokens,
                        )
                    }
                    // A divider follows every track row, including the last one.
                    HorizontalDivider(color = surfaceSoft)
                }
            }
        }

        // Reading topBarProgress.value here makes this function recompose whenever the progress
        // changes. The scrim alpha uses the clamped value: 0 gives 0.18, 0.5 gives 0.09, and 1 or
        // more gives 0. The top bar itself receives the raw value.
        val collapse = topBarProgress.value
        val onMedia = tokens.contentOnMedia
        val onMediaWeak = tokens.contentOnMedia
        // Scrim over the header media fades out as the top bar collapses.
        val scrim = tokens.scrim.copy(alpha = (1f - collapse.coerceIn(0f, 1f)) * 0.18f)

        // remember has no keys, so this lambda is built once and keeps writing to the MutableState
        // that was passed in on the first composition.
        val onShare = remember { { showShareSheet.value = true } }
        // The favorite action switches its icon and label on isFavorited. It is disabled while
        // favoriteSubmitting is true, so a second tap cannot fire during a pending request.
        val topBarActions =
            listOf(
                SleepCollapsingTopBarAction(
                    icon = if (uiState.isFavorited) AppIcons.favorited else AppIcons.favorite,
                    contentDescription = if (uiState.isFavorited) "取消收藏" else "收藏",
                    enabled = !uiState.favoriteSubmitting,
                    onClick = onFavoriteClick,
                ),
                SleepCollapsingTopBarAction(
                    icon = AppIcons.share,
                    contentDescription = "分享",
                    onClick = onShare,
                ),
            )

        // Declared after the list, so it draws above the scrolling content. The same onMedia color
        // is used for header, media and secondary media content.
        SleepCollapsingTopBar(
            title = title,
            progress = collapse,
            onBack = onBack,
            containerColor = baseBg,
            headerContentColor = onMedia,
            mediaContentColor = onMedia,
            mediaSecondaryContentColor = onMediaWeak,
            mediaScrimColor = scrim,
            actions = topBarActions,
        )

        // Declared last so it draws above everything.
        BottomPlayBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            buttonText = bottomButtonText,
            buttonIconRes = bottomButtonIconRes,
            onClick = onBottomPrimaryClick,
            gradientColor = baseBg,
            buttonContainerColor = bottomBtnBg,
            buttonTextColor = bottomBtnTextColor,
        )

    }
}
