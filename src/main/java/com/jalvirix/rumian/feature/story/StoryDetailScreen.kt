/*
 * Renders the story detail page. StoryDetailScreen turns the story in StoryDetailUiState into
 * display values: a cover image reference, a fallback title, the intro text, up to six tag chips,
 * the page colour, the total duration and a 0..1 header-collapse progress read from the list
 * scroll. It applies matching system-bar colours and hands all of these to
 * StoryDetailScreenContent inside a Surface. The share flag is one MutableState that is passed to
 * the content and cleared by the share sheet's dismiss callback. The internal composables below
 * draw the header, mentor and intro text, track rows and the bottom button.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.content.ContentTagChipUi
import com.jalvirix.rumian.feature.content.parseContentTagChips
import com.jalvirix.rumian.feature.share.WechatShareBottomSheet

/**
 * Holds no state of its own except the share flag and the list scroll state; every user action is
 * forwarded unchanged through the callbacks.
 */
@Composable
fun StoryDetailScreen(
    uiState: StoryDetailUiState,
    onBack: () -> Unit,
    onFavoriteClick: () -> Unit,
    onTrackClick: (Long) -> Unit,
    onTrackPlayPauseClick: (Long) -> Unit,
    onBottomPrimaryClick: () -> Unit,
    onMentorSelected: (Long) -> Unit,
    onTagClick: (ContentTagChipUi) -> Unit,
    bottomButtonText: String,
    bottomButtonIconRes: Int,
) {
    val tokens = LocalSleepTokens.current
    val story = uiState.story
    val tracks = uiState.tracks
    // True only when there are two or more tracks, so a single-track or empty list counts as not
    // multiple.
    val hasMultipleTracks = tracks.size > 1

    // Keyed on id, version and image, so the reference is rebuilt only when one of these changes.
    // It stays null while the story has not loaded, and a null version becomes 0.
    val imageRef = remember(story?.id, story?.version, story?.image) {
        story?.let {
            ImageResourceRef(
                resourceType = ImageResourceRef.TYPE_CONTENT_COVER,
                resourceId = it.id,
                version = it.version ?: 0,
                rawForLegacy = it.image,
            )
        }
    }
    // The name is trimmed first, so a null, empty or whitespace-only name falls back to the
    // default title; for example "  Rain " becomes "Rain".
    val title = story?.name?.trim()?.takeIf { it.isNotBlank() } ?: "故事详情"
    // The elvis operator only skips null, so a non-null but blank description wins over cardBrief
    // and yields "". When both are null the result is also "".
    val subtitle = remember(story?.description, story?.cardBrief) {
        (story?.description ?: story?.cardBrief ?: "").trim()
    }
    // Uses plain remember, so the sheet closes again if this composition is recreated.
    val showShare = remember { mutableStateOf(false) }
    // Tags and cardTag are parsed together, then cut to at most six chips for the header.
    val chips = remember(story?.tags, story?.cardTag) {
        parseContentTagChips(story?.tags, story?.cardTag).take(6)
    }
    val configuredBackground = remember(story?.backgroundColor) {
        // A missing or unparseable hex color falls back to StoryDefaultBackground.
        parseHexColorOrNull(story?.backgroundColor) ?: StoryDefaultBackground
    }
    // The status bar takes the scrim colour while the navigation bar matches the page colour, so
    // the bottom bar blends with the page. This is rebuilt only when the page colour changes.
    val storySystemBarState = remember(configuredBackground) {
        SystemBarState.fromBackgrounds(
            statusBarBackground = tokens.scrim,
            navigationBarBackground = configuredBackground,
        )
    }
    // Applies the computed bar colours for as long as this screen is in composition.
    RememberSystemBarStyle(storySystemBarState)
    val background = configuredBackground

    // Each track's durationText keeps only its digits before parsing. For example, "12分钟" and "8
    // min" give 12 and 8, so the label is "20 分钟". Text with no digits, or a digit run too long
    // for Int, parses to null and is skipped. A total of 0 gives an empty label.
    val totalDurationMin = remember(tracks) {
        val totalMin = tracks.mapNotNull { track ->
            track.durationText.filter { it.isDigit() }.toIntOrNull()
        }.sum()
        if (totalMin > 0) "$totalMin 分钟" else ""
    }
    val density = LocalDensity.current
    // Converts the status-bar top inset from pixels to dp so the header can extend beneath it.
    val statusHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    val listState = rememberLazyListState()
    // The collapse distance is fixed at 240dp, converted to pixels so it can be compared with the
    // scroll offset.
    val collapseThresholdPx = with(density) { 240.dp.toPx() }
    // derivedStateOf means readers recompose only when the progress value changes, not on every
    // scroll pixel.
    val headerProgress = remember(listState, collapseThresholdPx) {
        derivedStateOf {
            // Once the first item has scrolled off, progress is pinned at 1. Otherwise it is
            // offset divided by threshold; at density 3 the threshold is 720px, so an offset of
            // 360 gives 0.5, and offsets beyond 720 clamp to 1.
            if (listState.firstVisibleItemIndex > 0) {
                1f
            } else {
                (listState.firstVisibleItemScrollOffset / collapseThresholdPx).coerceIn(0f, 1f)
            }
        }
    }

    val pageHorizontalPadding = StoryDetailSpec.pageHorizontalPadding
    val heroHeaderBaseHeight = StoryDetailSpec.headerHeight
    val headerContentOnMedia = tokens.contentOnMedia
    // Alpha variants of the on-media content colour, from strongest to faintest, used for intro
    // text, secondary text and weak text.
    val headerContentOnMediaMuted = tokens.contentOnMedia.copy(alpha = 0.74f)
    val headerContentOnMediaSubtle = tokens.contentOnMedia.copy(alpha = 0.68f)
    val headerContentOnMediaFaint = tokens.contentOnMedia.copy(alpha = 0.58f)
    // Low-alpha scrim tints; the first is passed on as surfaceSoft and the second as the chip
    // background.
    val glassBorder = tokens.scrim.copy(alpha = 0.14f)
    val chipBackground = tokens.scrim.copy(alpha = 0.32f)
    Surface(
        color = background,
    ) {
        // The list, collapsing top bar (favourite, share) and bottom play bar are drawn by
        // StoryDetailScreenContent; while story is still null only the top bar and bar show.
        StoryDetailScreenContent(
            listState = listState,
            headerImageRef = imageRef,
            story = story,
            title = title,
            durationText = totalDurationMin,
            uiState = uiState,
            allChips = chips,
            baseBg = background,
            statusBarTop = statusHeight,
            chipBg = chipBackground,
            chipText = headerContentOnMedia,
            onTagClick = onTagClick,
            intro = subtitle,
            introTextColor = headerContentOnMediaMuted,
            textWeak = headerContentOnMediaFaint,
            onMentorSelected = onMentorSelected,
            hasMultipleTracks = hasMultipleTracks,
            textStrong = headerContentOnMedia,
            tracks = tracks,
            onTrackClick = onTrackClick,
            onTrackPlayPauseClick = onTrackPlayPauseClick,
            surfaceSoft = glassBorder,
            textSecondary = headerContentOnMediaSubtle,
            tokens = tokens,
            onFavoriteClick = onFavoriteClick,
            onBack = onBack,
            bottomButtonText = bottomButtonText,
            bottomButtonIconRes = bottomButtonIconRes,
            onBottomPrimaryClick = onBottomPrimaryClick,
            bottomBtnBg = tokens.surfaceElevated,
            bottomBtnTextColor = tokens.textStrong,
            headerHeight = heroHeaderBaseHeight,
            pageHPadding = pageHorizontalPadding,
            topBarProgress = headerProgress,
            showShareSheet = showShare,
        )
    }
    // Drawn outside the Surface and driven only by showShare. The raw image string is passed as
    // coverUrl alongside the resolved reference.
    WechatShareBottomSheet(
        visible = showShare.value,
        title = title,
        description = subtitle,
        coverImageRef = imageRef,
        coverUrl = story?.image,
        onDismiss = { showShare.value = false },
    )
}

/**
 * The total height is headerHeight plus the top inset, so the image runs under the status bar
 * while the text keeps its base layout. It draws three layers in order: the image or a solid
 * colour, then a gradient, then bottom-aligned text.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun StoryHeader(
    imageRef: ImageResourceRef?,
    fallbackImage: String?,
    title: String,
    breadcrumbHead: String,
    subtitle: String?,
    chips: List<ContentTagChipUi>,
    backgroundColor: Color,
    headerTopInset: Dp,
    headerHeight: Dp,
    horizontalPadding: Dp,
    chipBg: Color,
    chipText: Color,
    onTagClick: (ContentTagChipUi) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight + headerTopInset),
    ) {
        // 背景图：填满整个头部，无图时用背景色填充
        val heroRef = imageRef
        // fallbackImage is only used together with a non-null reference; without a reference the
        // header is a solid fill and no image loads.
        if (heroRef != null) {
            SecureAsyncImage(
                imageRef = heroRef,
                contentDescription = "故事封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = fallbackImage,
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
            )
        }

        // 纵向遮罩：顶部 scrim 渐隐，底部过渡到背景色
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to tokens.scrim.copy(alpha = 0.18f),
                            0.42f to tokens.scrim.copy(alpha = 0.02f),
                            0.72f to backgroundColor.copy(alpha = 0.46f),
                            1.0f to backgroundColor.copy(alpha = 1.0f),
                        ),
                    ),
                ),
        )

        // 内容：标题、面包屑与标签，底部对齐
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = horizontalPadding, end = horizontalPadding, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 标题
            Text(
                text = title,
                color = tokens.contentOnMedia,
                style = MaterialTheme.typography.displaySmall.copy(
                    fontWeight = FontWeight.Medium,
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // 面包屑
            val breadcrumb = remember(breadcrumbHead, subtitle) {
                // Blank parts are dropped before joining, so there is never a dangling separator.
                // For example, head "睡前故事" and subtitle " 温柔 " give "睡前故事 · 温柔", and a blank
                // subtitle leaves just the head.
                listOf(breadcrumbHead, subtitle?.trim() ?: "")
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
            }
            // When both parts are blank, the spacer and the text are skipped, so the chips sit
            // directly under the title.
            if (breadcrumb.isNotBlank()) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = breadcrumb,
                    color = tokens.contentOnMedia.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // FlowRow wraps chips onto new lines with 8dp gaps both across and down, so long tag
            // lists grow the column upward from the bottom edge.
            if (chips.isNotEmpty()) {
                Spacer(modifier = Modifier.height(14.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each click passes back the chip object itself, so the caller receives the
                    // full tag data rather than just its name.
                    chips.forEach { chip ->
                        ChipLike(
                            text = chip.name,
                            height = StoryDetailSpec.chipHeight,
                            radius = StoryDetailSpec.chipRadius,
                            hPadding = StoryDetailSpec.chipHorizontalPadding,
                            containerColor = chipBg,
                            textColor = chipText,
                            onClick = { onTagClick(chip) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws nothing at all when both fields are empty after trimming, so the caller can place it
 * without checking for content.
 */
@Composable
internal fun StoryMetaBlock(
    mentorName: String?,
    description: String?,
    textColor: Color,
) {
    // Trimming before the blank check turns whitespace-only input into null, the same as a missing
    // value.
    val mentor = mentorName?.trim()?.takeIf { it.isNotBlank() }
    val body = description?.trim()?.takeIf { it.isNotBlank() }
    // 讲述人与简介都为空时不占位
    if (mentor == null && body == null) return
    Column(modifier = Modifier.fillMaxWidth()) {
        if (mentor != null) {
            Text(
                text = "讲述人：$mentor",
                color = textColor,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        if (body != null) {
            // The gap is added only when a mentor line sits above, so a lone description has no
            // leading space.
            if (mentor != null) {
                Spacer(modifier = Modifier.height(8.dp))
            }
            Text(
                text = body,
                color = textColor.copy(alpha = 0.82f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Background is applied before the paddings, so the gradient also fills the padded and
 * navigation-bar area. It fades from transparent at the top to opaque at the bottom, letting
 * scrolled content dim behind the button.
 */
@Composable
internal fun BottomPlayBar(
    modifier: Modifier,
    buttonText: String,
    buttonIconRes: Int,
    onClick: () -> Unit,
    gradientColor: Color,
    buttonContainerColor: Color,
    buttonTextColor: Color,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        gradientColor.copy(alpha = 0f),
                        gradientColor.copy(alpha = 0.88f),
                        gradientColor.copy(alpha = 1f),
                    ),
                ),
            )
            .padding(horizontal = StoryDetailSpec.bottomButtonHorizontalPadding)
            .padding(bottom = StoryDetailSpec.bottomButtonBottomPadding)
            .navigationBarsPadding(),
    ) {
        // A 999dp corner radius makes the button a pill at any height, and setting every elevation
        // to zero keeps it flat in all interaction states.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(StoryDetailSpec.bottomButtonHeight),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonContainerColor,
                contentColor = buttonTextColor,
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                focusedElevation = 0.dp,
                hoveredElevation = 0.dp,
            ),
            contentPadding = PaddingValues(horizontal = 22.dp),
        ) {
            // The icon has no content description because the text beside it already labels the
            // button.
            AppIcon(
                resId = buttonIconRes,
                contentDescription = null,
                size = 20.dp,
                tint = buttonTextColor,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = buttonText,
                color = buttonTextColor,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * When onClick is null, no click modifier is added and the chip does not react to taps. Its height
 * is fixed, and text that does not fit is ellipsised on one line.
 */
@Composable
private fun ChipLike(
    text: String,
    height: Dp,
    radius: Dp,
    hPadding: Dp,
    containerColor: Color,
    textColor: Color,
    onClick: (() -> Unit)? = null,
) {
    val clickModifier = if (onClick != null) Modifier.sleepNoRippleClickable(onClick = onClick) else Modifier
    Surface(
        modifier = Modifier
            .height(height)
            .then(clickModifier),
        shape = RoundedCornerShape(radius),
        color = containerColor,
    ) {
        Box(
            modifier = Modifier.padding(horizontal = hPadding),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                color = textColor,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.Medium,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The whole row triggers onClick, while the 40dp action button at the end has its own handler,
 * onActionClick.
 */
@Composable
internal fun StoryTrackRow(
    index: Int,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    onActionClick: () -> Unit,
    isCurrent: Boolean,
    isPlaying: Boolean,
    isVipLocked: Boolean,
    horizontalPadding: Dp,
    rowHeight: Dp,
    verticalPadding: Dp,
    actionContainerColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    iconTint: Color,
) {
    // 播放状态优先于会员锁定
    val actionIconRes = when {
        // The pause icon needs both isCurrent and isPlaying. A current but paused track falls
        // through to the lock or play icon. For example, current=true, playing=false and
        // locked=true shows the VIP lock.
        isCurrent && isPlaying -> AppIcons.pause
        isVipLocked -> AppIcons.vipLock
        else -> AppIcons.play
    }
    // This branches exactly like the icon choice, so the spoken label always matches what is
    // drawn; a locked track is announced as "试听".
    val actionDescription = when {
        isCurrent && isPlaying -> "暂停"
        isVipLocked -> "试听"
        else -> "播放"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .sleepNoRippleClickable(onClick = onClick)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The index is shown as given, left-padded to two digits: 3 becomes "03", while 12 and 100
        // are unchanged. The fixed 32dp width keeps titles aligned across rows.
        Text(
            text = index.toString().padStart(2, '0'),
            modifier = Modifier.width(32.dp),
            color = secondaryColor,
            style = MaterialTheme.typography.labelMedium,
        )

        Spacer(modifier = Modifier.width(14.dp))

        // weight(1f) gives the title column all the width left between the index and the action
        // button, so long titles ellipsise instead of pushing the button off-screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = title,
                color = titleColor,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.Normal,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = subtitle,
                color = secondaryColor,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The clip comes before the click modifier, so the tappable area and any feedback follow
        // the rounded 16dp shape and not the square bounds.
        Surface(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(16.dp))
                .sleepNoRippleClickable(onClick = onActionClick),
            shape = RoundedCornerShape(16.dp),
            color = actionContainerColor,
        ) {
            Box(contentAlignment = Alignment.Center) {
                AppIcon(
                    resId = actionIconRes,
                    contentDescription = actionDescription,
                    size = 16.dp,
                    tint = iconTint,
                )
            }
        }
    }
}
