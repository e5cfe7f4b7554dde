package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

@Composable
private fun SearchHistoryChip(
    title: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Titles over 7 characters are cut to their first 7 plus "...", so a 10-character title shows
    // 7 characters and the dots.
    val displayTitle = if (title.length > 7) "${title.take(7)}..." else title
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(radii.xs),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // clickable comes before padding, so the padded area also takes taps.
        Text(
            text = displayTitle,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Normal,
            ),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            // Clickable without a ripple indication.
            modifier = Modifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                )
                .padding(horizontal = spacing.lg, vertical = spacing.sm),
        )
    }
}

@Composable
private fun SearchTabs(
    tabs: List<SearchTab>,
    pagerState: PagerState,
    onSelected: (SearchTab) -> Unit,
) {
    val density = LocalDensity.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // Floor at zero so an empty tab list gives the range 0..0; with -1 as the maximum, coerceIn
    // below would throw.
    val maxPagePosition = (tabs.size - 1).coerceAtLeast(0).toFloat()
    val activeColor = MaterialTheme.colorScheme.onSurface
    val highlightColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.28f)
    val indicatorColor = MaterialTheme.colorScheme.primary
    // Fractional page position that follows a swipe, e.g. page 1 with offset 0.5 gives 1.5. It is
    // clamped to the first and last tab so overscroll cannot push it past either end. Reading
    // pager state here recomposes the tabs while the pager scrolls.
    val pagePosition =
        (pagerState.currentPage + pagerState.currentPageOffsetFraction).coerceIn(0f, maxPagePosition)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(SearchTabSpecs.containerHeight)
            .padding(
                start = SearchTabSpecs.startPadding,
                end = SearchTabSpecs.endPadding,
                top = SearchTabSpecs.topPadding,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Measurement is delegated with this scope and the incoming constraints, so tab slots are
        // composed once the available width is known.
        SubcomposeLayout(modifier = Modifier.fillMaxWidth()) { constraints ->
            searchTabsMeasure(
                density,
                tabs,
                pagePosition,
                pagerState,
                highlightColor,
                activeColor,
                spacing,
                onSelected,
                indicatorColor,
                radii,
                this,
                constraints,
            )
        }
    }
}
