/*
 * Turns each emitted list of audio entities into track rows on the shared detail UI state and
 * clears the loading flag. Lock state reads the view model's current VIP flag, so when that flag
 * changes VipAccessCollector has to recompute it.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.core.common.formatter.DurationFormatter
import com.jalvirix.rumian.core.database.entity.AudioEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AudiosForMentorCollector(
    private val viewModel: MeditationDetailViewModel,
) : FlowCollector<List<AudioEntity>> {
    override suspend fun emit(value: List<AudioEntity>) {
        viewModel._uiState.update { state ->
            state.copy(
                tracks = value.mapIndexed { index, audio ->
                    val chapter = audio.chapterNo.takeIf { it > 0 } ?: index + 1
                    val vipOnly = audio.isVipOnly == 1
                    TrackUi(
                        id = audio.id,
                        number = chapter,
                        title = audio.title.orEmpty(),
                        duration = DurationFormatter.minutesLabel(audio.duration),
                        isVipOnly = vipOnly,
                        locked = vipOnly && !viewModel.hasVipAccess,
                    )
                },
                isLoading = false,
            )
        }
    }
}
