/*
 * Lays out the story intro area as one padded column: optional intro text, a meta block with the
 * narrator name and extra paragraph, an optional mentor voice picker and an optional chapter
 * heading. All content is read from the parameters and uiState, and the only output is the mentor
 * id passed to onMentorSelected.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.content.MentorAvatarPicker

@Composable
internal fun StoryIntroSection(
    baseBg: Color,
    pageHPadding: Dp,
    intro: String,
    introTextColor: Color,
    uiState: StoryDetailUiState,
    textWeak: Color,
    onMentorSelected: (Long) -> Unit,
    hasMultipleTracks: Boolean,
    textStrong: Color
) {
    // Background is applied before both paddings, so baseBg also fills the padded margins.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(baseBg)
            .padding(horizontal = pageHPadding)
            .padding(top = 8.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank or whitespace-only intro drops both the text and its 16dp spacer, leaving the
        // meta block directly under the 8dp top padding.
        if (intro.isNotBlank()) {
            Text(
                text = intro,
                color = introTextColor,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.height(16.dp))
        }

        StoryMetaBlock(
            mentorName = uiState.narratorName,
            description = uiState.extraParagraph,
            textColor = textWeak
        )

        // The picker and its spacer appear only when there are mentors; it is disabled while
        // isMentorLoading is true.
        if (uiState.mentors.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            MentorAvatarPicker(
                label = "选择睡前讲述声音",
                mentors = uiState.mentors,
                selectedMentorId = uiState.selectedMentorId,
                enabled = !uiState.isMentorLoading,
                highlighted = false,
                onSelect = onMentorSelected
            )
        }

        // The heading and its spacers appear only when the caller reports more than one track.
        if (hasMultipleTracks) {
            Spacer(Modifier.height(14.dp))
            Text(
                text = "章节",
                color = textStrong,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}
