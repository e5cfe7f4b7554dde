/*
 * Renders the recommend section at a list index as a topic section in the assistant's text and
 * surface colours. The more-click is bound to that section, and item clicks pass straight through.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.home.components.RecommendTopicSection

private class RecommendPageItem(
    private val items: List<HomeRecommendSectionUi>,
    private val currentUserCannotPlayVip: Boolean,
    private val onMoreClick: (HomeRecommendSectionUi) -> Unit,
    private val onItemClick: (PlayableContentListItemUi) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        // onMoreClick is wrapped so that it closes over the section at this index. onItemClick
        // needs no wrapper because it already receives the clicked item.
        RecommendTopicSection(
            section = section,
            currentUserCannotPlayVip = currentUserCannotPlayVip,
            titleColor = AssistantTextStrong,
            bodyColor = AssistantTextWeak,
            borderColor = AssistantSurface,
            onMoreClick = { onMoreClick(section) },
            onItemClick = onItemClick,
        )
    }
}
