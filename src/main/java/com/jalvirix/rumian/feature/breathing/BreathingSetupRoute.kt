/*
 * Setup screen for a breathing session. It loads patterns through BreathingSetupViewModel and
 * shows the selected pattern's header image, text, tags and a chooser of other patterns, then lets
 * the user set a duration before starting. State flows one way: uiState and guideSettings are
 * collected here, and pattern and duration changes go back through viewModel.load or
 * viewModel.setDurationMinutes. The list scrolls under an overlaid collapsing top bar and a fixed
 * bottom panel, and a modal sheet holds the duration ruler. Leaving the screen happens only
 * through the callbacks; onStartSession gets the resolved pattern's code and the current minutes.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.clip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.DurationRulerPicker
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.components.PracticeDetailSystemBars
import com.jalvirix.rumian.core.ui.components.PracticeDifficultyRow
import com.jalvirix.rumian.core.ui.components.PracticeRequirementInfoBlock
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBar
import com.jalvirix.rumian.core.ui.components.SleepCollapsingTopBarAction
import com.jalvirix.rumian.core.ui.components.SleepPrimaryButton
import com.jalvirix.rumian.core.ui.components.SleepSettingRow
import com.jalvirix.rumian.core.ui.components.SleepTextButton
import com.jalvirix.rumian.core.ui.components.rememberPracticeDetailCollapseState
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Fixed height of the header image box at the top of the list.
 */
private val BreathingHeaderHeight = 300.dp

/**
 * Pattern and duration picked here open the session; the pattern asked for by [patternId] wins
 * over the last selection once the synced list arrives.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BreathingSetupRoute(
    patternId: String?,
    onBack: () -> Unit,
    onSearchPatternDetail: (String) -> Unit,
    onOpenBreathingGuideSettings: () -> Unit,
    onStartSession: (String, Int) -> Unit,
    viewModel: BreathingSetupViewModel = hiltViewModel(),
) {
    // Both flows are collected with the lifecycle, so collection stops while the screen is not at
    // least started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val guideSettings by viewModel.guideSettings.collectAsStateWithLifecycle()
    val tokens = LocalSleepTokens.current
    val toastController = LocalToastController.current
    // selectedPattern is resolved by BreathingPatterns.fromId against the current list, so the
    // page has a non-null pattern to draw even before any list has loaded.
    val pattern = state.selectedPattern
    val listState = rememberLazyListState()
    // The collapse state is derived from the list's scroll position and feeds both the system bars
    // and the top bar's progress.
    val collapseState = rememberPracticeDetailCollapseState(listState, imageHeightOffset = 0.dp)
    // Saved so an open duration sheet reopens after a configuration change.
    var durationSheetVisible by rememberSaveable { mutableStateOf(false) }

    // The requested pattern is applied once per entry, so a pattern picked here survives a trip to
    // the session and back.
    var requestApplied by rememberSaveable(patternId) { mutableStateOf(false) }
    // Keyed on patternId, and the flag is saved per patternId. Coming back to this screen finds
    // the flag already true and skips the reload. A different patternId gets a fresh flag, so load
    // runs once for it. A null patternId still triggers one load(null).
    LaunchedEffect(patternId) {
        if (!requestApplied) {
            requestApplied = true
            viewModel.load(patternId)
        }
    }
    // A failed sync keeps the fallback list usable; the reason is only shown.
    LaunchedEffect(state.errorMessage) {
        // Null or blank messages are skipped. The effect is keyed on the message, so the same text
        // reported twice in a row is not shown again until the message changes.
        state.errorMessage?.takeIf { it.isNotBlank() }?.let(toastController::show)
    }

    // The system bar style follows the same collapse state as the top bar.
    PracticeDetailSystemBars(collapseState = collapseState, fullTopBarContainerColor = tokens.bg0)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.bg0),
    ) {
        // The bottom padding lets the last item scroll above the duration row and start button,
        // which overlay the list.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 140.dp),
        ) {
            item(key = "header") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(BreathingHeaderHeight)
                        .background(tokens.surface1),
                ) {
                    // No resource ref is passed; the pattern's image is given only as the fallback
                    // URL.
                    SecureAsyncImage(
                        imageRef = null,
                        contentDescription = pattern.title,
                        modifier = Modifier.fillMaxSize(),
                        fallbackUrl = pattern.image,
                    )
                }
            }
            item(key = "title") {
                Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
                    Text(
                        text = pattern.title,
                        color = tokens.textStrong,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // The spacer sits inside the check so a blank tagline leaves no gap.
                    if (pattern.tagline.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(pattern.tagline, color = tokens.textWeak, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(14.dp))
                    PracticeDifficultyRow(difficulty = pattern.difficulty, contentColor = tokens.textWeak)
                    if (pattern.rhythmText.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text("节奏  ${pattern.rhythmText}", color = tokens.textWeak, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            // The tags row is only emitted when there are tags. Each tag is also its item key, so
            // tags within one pattern must be distinct.
            if (pattern.tags.isNotEmpty()) {
                item(key = "tags") {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A tag opens the search for that tag.
                        items(pattern.tags, key = { it }) { tag ->
                            BreathingChip(text = "#$tag", selected = false, onClick = { onSearchPatternDetail(tag) })
                        }
                    }
                }
            }
            // The chooser only appears when there is a real choice. With zero or one pattern there
            // is nothing to switch to.
            if (state.patterns.size > 1) {
                item(key = "patterns") {
                    Column(modifier = Modifier.padding(top = 20.dp)) {
                        SectionTitle("选择练习")
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 24.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Items are keyed by code, so codes must be unique. A tap goes through
                            // the same viewModel.load entry point as the initial request. The chip
                            // is highlighted by comparing against the resolved pattern's code, so
                            // a fallback pattern still shows as selected.
                            items(state.patterns, key = { it.code }) { item ->
                                BreathingChip(
                                    text = item.title,
                                    selected = item.code == pattern.code,
                                    onClick = { viewModel.load(item.code) },
                                )
                            }
                        }
                    }
                }
            }
            item(key = "info") {
                Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
                    PracticeRequirementInfoBlock(
                        deviceRequirement = pattern.deviceRequirement,
                        suitablePeople = pattern.suitableEnvironment,
                        contentColor = tokens.textWeak,
                    )
                    // A blank introduction falls back to the description. If both are blank, the
                    // text and its spacer are left out.
                    val introduction = pattern.introduction.ifBlank { pattern.description }
                    if (introduction.isNotBlank()) {
                        Spacer(Modifier.height(20.dp))
                        Text(introduction, color = tokens.textStrong, style = MaterialTheme.typography.bodyLarge)
                    }
                    // Each usage note gets its own bulleted line with a spacer above it.
                    pattern.usageNotes.forEach { note ->
                        Spacer(Modifier.height(8.dp))
                        Text("· $note", color = tokens.textWeak, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        // The spinner shows only for the first load. Once a list exists, later loads (chip taps)
        // keep the content on screen without the spinner.
        if (state.isLoading && state.patterns.isEmpty()) {
            LoadingIndicator(modifier = Modifier.align(Alignment.Center))
        }

        // Drawn after the list inside the Box, so it stays on top of the scrolling content.
        SleepCollapsingTopBar(
            title = pattern.title,
            progress = collapseState.barProgress,
            onBack = onBack,
            containerColor = tokens.bg0,
            headerContentColor = tokens.textStrong,
            mediaContentColor = tokens.contentOnMedia,
            mediaSecondaryContentColor = tokens.contentOnMedia.copy(alpha = 0.72f),
            mediaScrimColor = tokens.scrim.copy(alpha = tokens.scrim.alpha * (1f - collapseState.barProgress)),
            actions = listOf(
                SleepCollapsingTopBarAction(
                    icon = AppIcons.setting,
                    contentDescription = "呼吸设置",
                    onClick = onOpenBreathingGuideSettings,
                ),
            ),
        )

        // Bottom panel pinned over the list. Its opaque background hides the items that scroll
        // beneath it.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(tokens.bg0)
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 12.dp),
        ) {
            SleepSettingRow(
                title = "练习时长",
                trailingText = "${state.durationMinutes} 分钟",
                subtitle = if (guideSettings.style == BreathingGuideStyle.WAVE) "海浪版引导" else "常规版引导",
                onClick = { durationSheetVisible = true },
                backgroundColor = tokens.surface1,
            )
            Spacer(Modifier.height(12.dp))
            SleepPrimaryButton(
                text = "开始练习",
                onClick = { onStartSession(pattern.code, state.durationMinutes) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // The sheet is only composed while visible, so its state is recreated on each opening.
    // skipPartiallyExpanded makes it open straight to full height.
    if (durationSheetVisible) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { durationSheetVisible = false },
            sheetState = sheetState,
            containerColor = tokens.surfaceElevated,
            dragHandle = ComposableSingletonsBreathingSetupRouteKt.dragHandle,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            ) {
                // The ruler's bounds come from the selected pattern's own durationRange, so
                // switching patterns can change the allowed minutes.
                val range = state.durationRange
                DurationRulerPicker(
                    selectedMinutes = state.durationMinutes,
                    onMinutesChange = viewModel::setDurationMinutes,
                    minMinutes = range.first,
                    maxMinutes = range.last,
                    textColor = tokens.textStrong,
                )
                Spacer(Modifier.height(16.dp))
                // Done only closes the sheet; the value has already been stored. Dismissing by
                // drag or scrim has the same effect.
                SleepTextButton(
                    onClick = { durationSheetVisible = false },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    content = ComposableSingletonsBreathingSetupRouteKt.doneButtonText,
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 10.dp),
        color = LocalSleepTokens.current.textStrong,
        style = MaterialTheme.typography.titleSmall,
    )
}

@Composable
private fun BreathingChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val tokens = LocalSleepTokens.current
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier = Modifier
            .clip(shape)
            .background(if (selected) tokens.primaryContainer else tokens.surface1)
            .border(width = if (selected) 1.dp else 0.dp, color = if (selected) tokens.primary else tokens.surface1, shape = shape)
            .sleepNoRippleClickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) {
        Text(
            text = text,
            color = if (selected) tokens.onPrimaryContainer else tokens.textWeak,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
        )
    }
}
