/*
 * Chooses the mentor the story detail screen shows, maps the mentor list to selector UI and builds
 * a subtitle from the chosen mentor. When the chosen id is positive and differs from the one
 * selected before this call, it starts observing that mentor's audios and refreshes them.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding
import com.jalvirix.rumian.feature.content.toMentorSelectorUi
import kotlinx.coroutines.flow.update

suspend fun StoryDetailViewModel.applyMentors(list: List<ContentMentorWithBinding>, storyId: Long) {
    val currentSelectedMentorId = _uiState.value.selectedMentorId
    // Keep the current selection if still present, otherwise the default mentor, otherwise the first one
    val selectedMentorId = currentSelectedMentorId
        ?.takeIf { selectedId ->
            list.any { it.id == selectedId }
        }
        ?: list.firstOrNull { it.isDefault == 1 }?.id
        ?: list.firstOrNull()?.id

    val mentors = list.map { mentor ->
        mentor.toMentorSelectorUi(selectedMentorId)
    }
    val selectedMentor = mentors.firstOrNull { it.id == selectedMentorId }
    // Joins the non-blank title and name with " · ", so title "A" and name "B" give "A · B". If
    // both are blank, or no mentor is selected, the subtitle is null.
    val mentorSubtitle = selectedMentor
        ?.let { mentor ->
            listOfNotNull(
                mentor.title?.takeIf { it.isNotBlank() },
                mentor.name.takeIf { it.isNotBlank() },
            ).joinToString(" · ").takeIf { it.isNotBlank() }
        }

    _uiState.update {
        it.copy(
            mentors = mentors,
            selectedMentorId = selectedMentorId,
            isLoading = false,
            mentorSubtitle = mentorSubtitle
        )
    }

    // Comparing against the id read before the update keeps a repeat of the same selection from
    // restarting audio loading. An empty list gives a null id, so nothing loads.
    if (selectedMentorId != null && selectedMentorId > 0 && selectedMentorId != currentSelectedMentorId) {
        observeAudiosForMentor(storyId, selectedMentorId)
        refreshAudiosForMentor(storyId, selectedMentorId, false)
    }
}
