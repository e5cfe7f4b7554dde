/*
 * Meditation detail page, assembled from the story detail parts. It derives display values from
 * MeditationDetailUiState: cover ref, title, intro, at most six chips, background colour and total
 * minutes. A scrolling list holds the header, the intro with an optional mentor picker, and one
 * row per guided track. Over the list sit a collapsing top bar, whose progress comes from the
 * list's scroll, and a bottom panel with an optional progress line and the play button, whose
 * label depends on what is playing. Every user action is passed straight to the caller's
 * callbacks.
 */
package com.jalvirix.rumian.feature.meditation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBar
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBarAction
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.feature.content.ContentTagChipUi
import com.jalvirix.rumian.feature.content.MentorAvatarPicker
import com.jalvirix.rumian.feature.content.parseContentTagChips
import com.jalvirix.rumian.feature.story.BottomPlayBar
import com.jalvirix.rumian.feature.story.StoryDetailSpec
import com.jalvirix.rumian.feature.story.StoryHeader
import com.jalvirix.rumian.feature.story.StoryTrackRow

/**
 * Meditation detail: cover header with tags, introduction, guide voice (mentor) picker, the guided
 * audio tracks with their VIP locks, a collapsing top bar with favourite, and a bottom play
 * button. Built like the story detail page and from its parts.
 */
@Composable
fun MeditationDetailScreen(
    state: MeditationDetailUiState,
    onBackClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    onPlayGuidedAudio: (Long) -> Unit,
    onPlayExtra: (Long) -> Unit,
    onPlayMeditation: () -> Unit,
    onSelectMentor: (Long) -> Unit,
    onTagClick: (ContentTagChipUi) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val meditation = state.meditation
    val tracks = state.tracks

    // Stays null until a meditation is present. A missing version is sent as 0, and the ref is
    // rebuilt only when id, version or image changes.
    val imageRef = remember(meditation?.id, meditation?.version, meditation?.image) {
        meditation?.let {
            ImageResourceRef(
                resourceType = ImageResourceRef.TYPE_CONTENT_COVER,
                resourceId = it.id,
                version = it.version ?: 0,
                rawForLegacy = it.image,
            )
        }
    }
    // A missing or blank name falls back to a fixed page title.
    val title = meditation?.name?.trim()?.takeIf { it.isNotBlank() } ?: "冥想详情"
    // The fallback only applies to null values. A description of "" is used as is and is not
    // replaced by cardBrief, so the intro block is hidden.
    val intro = remember(meditation?.description, meditation?.cardBrief) {
        (meditation?.description ?: meditation?.cardBrief ?: "").trim()
    }
    // Tags and the card tag are merged into chips, and anything past the sixth is dropped.
    val chips = remember(meditation?.tags, meditation?.cardTag) {
        parseContentTagChips(meditation?.tags, meditation?.cardTag).take(6)
    }
    val background = remember(meditation?.backgroundColor) {
        parseHexColorOrNull(meditation?.backgroundColor) ?: MeditationAccent
    }
    // The status bar sits over the scrim and the navigation bar over the page colour. The style is
    // rebuilt when the background changes.
    RememberSystemBarStyle(
        remember(background) {
            SystemBarState.fromBackgrounds(
                statusBarBackground = tokens.scrim,
                navigationBarBackground = background,
            )
        },
    )
    // Sum of the minutes in each track's duration text, e.g. "15分钟" counts as 15.
    val totalDuration = remember(tracks) {
        // Only the digits of each text are kept. For example, "15分钟" and "20分钟" give 35 → "35 分钟".
        // A text with no digits is skipped, and a total of 0 yields an empty subtitle.
        val totalMin = tracks.mapNotNull { track -> track.durationText.filter { it.isDigit() }.toIntOrNull() }.sum()
        if (totalMin > 0) "$totalMin 分钟" else ""
    }

    val density = LocalDensity.current
    // The status bar height in dp, passed to the header so its content starts below the bar.
    val statusHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    val listState = rememberLazyListState()
    val collapseThresholdPx = with(density) { 240.dp.toPx() }
    // Progress runs from 0 to 1 over the first 240dp of scrolling, and is fixed at 1 once the
    // header item has left the top. For example, 120dp of scroll gives 0.5. derivedStateOf only
    // triggers recomposition when the result changes.
    val headerProgress by remember(listState, collapseThresholdPx) {
        derivedStateOf {
            if (listState.firstVisibleItemIndex > 0) {
                1f
            } else {
                (listState.firstVisibleItemScrollOffset / collapseThresholdPx).coerceIn(0f, 1f)
            }
        }
    }

    val onMedia = tokens.contentOnMedia
    val onMediaMuted = tokens.contentOnMedia.copy(alpha = 0.74f)
    val glassBorder = tokens.scrim.copy(alpha = 0.14f)

    // Bottom button: the track now playing on this page, else the first track.
    val current = tracks.firstOrNull { state.playingAudioId != null && it.audioId == state.playingAudioId }
    val firstLocked = tracks.firstOrNull()?.isLockedForUser == true
    // Order matters. A playing track shows a pause label (trial wording when locked), a paused
    // current track shows resume, and otherwise the first track's lock decides between the
    // free-trial and start labels.
    val buttonText = when {
        current != null && state.isPlaying -> if (current.isLockedForUser) "暂停试听" else "暂停播放"
        current != null -> "继续播放"
        firstLocked -> "免费试听"
        else -> "开始冥想"
    }
    val buttonIcon = if (current != null && state.isPlaying) AppIcons.pause else AppIcons.play

    // The page colour fills everything, including behind the header and the list gaps.
    Surface(color = background) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The bottom padding keeps the last track row scrollable above the overlaid play bar.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 132.dp),
            ) {
                item(key = "header") {
                    StoryHeader(
                        imageRef = imageRef,
                        fallbackImage = meditation?.image,
                        title = title,
                        breadcrumbHead = "冥想",
                        subtitle = totalDuration,
                        chips = chips,
                        backgroundColor = background,
                        headerTopInset = statusHeight,
                        headerHeight = StoryDetailSpec.headerHeight,
                        horizontalPadding = StoryDetailSpec.pageHorizontalPadding,
                        chipBg = tokens.scrim.copy(alpha = 0.32f),
                        chipText = onMedia,
                        onTagClick = onTagClick,
                    )
                }
                item(key = "intro") {
                    // Painted with the same background so the section runs on from the header
                    // without a seam.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(background)
                            .padding(horizontal = StoryDetailSpec.pageHorizontalPadding)
                            .padding(top = 8.dp, bottom = 12.dp),
                    ) {
                        if (intro.isNotBlank()) {
                            Text(text = intro, color = onMediaMuted, style = MaterialTheme.typography.bodyLarge)
                            Spacer(Modifier.height(16.dp))
                        }
                        // Only shown when the text is non-blank.
                        meditation?.suitablePeople?.takeIf { it.isNotBlank() }?.let { people ->
                            Text(text = "适合人群：$people", color = onMediaMuted, style = MaterialTheme.typography.labelMedium)
                            Spacer(Modifier.height(14.dp))
                        }
                        // The picker is hidden without mentors and disabled while mentor data is
                        // loading, which blocks a second pick during a switch.
                        if (state.mentors.isNotEmpty()) {
                            MentorAvatarPicker(
                                label = "选择引导声音",
                                mentors = state.mentors,
                                selectedMentorId = state.selectedMentorId,
                                enabled = !state.isMentorLoading,
                                highlighted = false,
                                onSelect = onSelectMentor,
                            )
                            Spacer(Modifier.height(14.dp))
                        }
                        Text(text = "引导音频", color = onMedia, style = MaterialTheme.typography.titleMedium)
                    }
                }
                // Rows are keyed by audioId, so each id must be unique. A row tap and its action
                // button call different callbacks with the same id. isPlaying needs both the
                // current match and the player's playing flag.
                items(tracks, key = { it.audioId }) { track ->
                    val isCurrent = state.playingAudioId == track.audioId
                    StoryTrackRow(
                        index = track.index,
                        title = track.title,
                        subtitle = track.durationText,
                        onClick = { onPlayGuidedAudio(track.audioId) },
                        onActionClick = { onPlayExtra(track.audioId) },
                        isCurrent = isCurrent,
                        isPlaying = isCurrent && state.isPlaying,
                        isVipLocked = track.isLockedForUser,
                        horizontalPadding = StoryDetailSpec.pageHorizontalPadding,
                        rowHeight = StoryDetailSpec.trackRowHeight,
                        verticalPadding = StoryDetailSpec.trackRowVerticalPadding,
                        actionContainerColor = glassBorder,
                        titleColor = onMedia,
                        secondaryColor = onMediaMuted,
                        iconTint = onMedia,
                    )
                    HorizontalDivider(color = glassBorder)
                }
            }

            // Drawn after the list so it overlays it; the favourite action is disabled while a
            // favourite change is being submitted.
            SleepCollapsingTopBar(
                title = title,
                progress = headerProgress,
                onBack = onBackClick,
                containerColor = background,
                headerContentColor = onMedia,
                mediaContentColor = onMedia,
                mediaSecondaryContentColor = onMedia,
                mediaScrimColor = tokens.scrim.copy(alpha = (1f - headerProgress) * 0.18f),
                actions = listOf(
                    SleepCollapsingTopBarAction(
                        icon = if (state.isFavorited) AppIcons.favorited else AppIcons.favorite,
                        contentDescription = if (state.isFavorited) "取消收藏" else "收藏",
                        enabled = !state.favoriteSubmitting,
                        onClick = onToggleFavorite,
                    ),
                ),
            )

            Column(modifier = Modifier.align(Alignment.BottomCenter)) {
                // Progress of the track playing from this page, 0 to 100.
                if (state.mini.isVisible && state.mini.playingAudioId != null) {
                    // The 0–100 value is scaled for the indicator, e.g. 45 → 0.45.
                    LinearProgressIndicator(
                        progress = { state.mini.progress / 100f },
                        modifier = Modifier.fillMaxWidth().height(2.dp),
                        color = onMedia,
                        trackColor = glassBorder,
                    )
                }
                // One callback serves every label. Whether this means start, pause or resume is
                // left to the caller.
                BottomPlayBar(
                    modifier = Modifier,
                    buttonText = buttonText,
                    buttonIconRes = buttonIcon,
                    onClick = onPlayMeditation,
                    gradientColor = background,
                    buttonContainerColor = tokens.surfaceElevated,
                    buttonTextColor = tokens.textStrong,
                )
            }
        }
    }
}
