/*
 * Reconciles one meditation's mentor list with the current selection and publishes mentor selector
 * rows. When the selection changes, it makes the view model start observing and refreshing that
 * mentor's audios, and those audio lists reach the screen through AudiosForMentorCollector.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding
import com.jalvirix.rumian.feature.content.toMentorSelectorUi

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MentorsCollector(
    private val viewModel: MeditationDetailViewModel,
    private val meditationId: Long,
) : FlowCollector<List<ContentMentorWithBinding>> {
    override suspend fun emit(value: List<ContentMentorWithBinding>) {
        // This is read before the state update below, so the check at the end compares against the
        // previous selection.
        val selectedMentorId = viewModel._uiState.value.selectedMentorId
        val availableSelectedMentorId = selectedMentorId?.takeIf { mentorId ->
            value.any { it.id == mentorId }
        }
        // Keep the current mentor if still listed, else fall back to the default one, else the first.
        val nextSelectedMentorId = availableSelectedMentorId ?: value.firstOrNull { it.isDefault == 1 }?.id ?: value.firstOrNull()?.id
        val mentorUi = value.map { item ->
            item.toMentorSelectorUi(selectedMentorId = nextSelectedMentorId)
        }
        viewModel._uiState.update { state ->
            state.copy(
                mentors = mentorUi,
                selectedMentorId = nextSelectedMentorId,
                isLoading = false,
            )
        }
        // Audios load only for a positive id that differs from the previous selection, so
        // re-emissions with the same mentor don't restart observation. For example, if the
        // previous selection is 5 and the new list lacks 5 but has default 7, mentor 7 is selected
        // and its audios load.
        if (nextSelectedMentorId != null && nextSelectedMentorId > 0L && nextSelectedMentorId != selectedMentorId) {
            viewModel.observeAudiosForMentor(meditationId, nextSelectedMentorId)
            viewModel.refreshAudiosForMentor(meditationId, nextSelectedMentorId, force = false)
        }

    }

}
