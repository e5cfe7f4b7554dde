/*
 * Draws a full-width recommend skeleton with two sections of three items each. It is padded by the
 * page's horizontal spacing and uses the assistant surface and the immersive strong surface
 * colours.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.core.ui.components.RecommendSkeleton
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors

/**
 * Takes only the item scope and no index, so it fits a single lazy item rather than an indexed
 * block.
 */
private class RecommendPageSkeletonItem(
    private val spacing: SleepSpacing,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        RecommendSkeleton(
            modifier = Modifier.fillMaxWidth(),
            sectionCount = 2,
            itemCount = 3,
            horizontalPadding = spacing.pageHorizontal,
            bulkVisible = false,
            color = AssistantSurface,
            strongColor = SleepImmersiveColors.SurfaceStrong,
        )
    }
}
