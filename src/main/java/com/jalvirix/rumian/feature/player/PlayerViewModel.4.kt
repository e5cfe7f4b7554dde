package com.jalvirix.rumian.feature.player

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class PlayerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val playback: AudioPlaybackManager,
    private val combinationSoundRepository: CombinationSoundRepository,
    private val combinationDao: CombinationSoundDao,
    private val soundDao: SoundDao,
) : ViewModel() {

    val state: StateFlow<PlaybackUiState> = playback.uiState

    /**
     * Without navigation arguments, the entry defaults to id 0 as meditation.
     */
    private var entryId: Long = savedStateHandle.get<Long>("id") ?: 0L
    private var entryType: String = savedStateHandle.get<String>("type") ?: "meditation"

    private fun buildSingleQueueItem(): PlaybackQueueItem {
        val st = state.value
        val title = when {
            entryType == "free_mix" -> "自由组合"
            entryType == "user_mix" -> st.presetMixTitle ?: "我的组合"
            entryType == "mix" -> st.presetMixTitle ?: "混音"
            entryType == "meditation" || entryType == "story" ->
                st.contentTitle ?: "当前播放"
            else -> "当前播放"
        }
        val noiseSubtitle = st.whiteNoises.joinToString(" | ") { it.title.orEmpty() }
        val subtitle = when {
            entryType == "free_mix" -> noiseSubtitle.ifBlank { "白噪音" }
            entryType == "user_mix" -> noiseSubtitle.ifBlank { "我的组合" }
            entryType == "mix" -> noiseSubtitle.ifBlank { "组合音" }
            entryType == "meditation" || entryType == "story" ->
                st.contentSubtitle ?: ""
            else -> ""
        }
        // Round the duration up to whole seconds; non-positive durations are treated as unknown.
        val durationSec = st.contentDurationMs.takeIf { it > 0L }?.let { ((it + 999L) / 1000L).toInt() }
        return when {
            // A free mix is not a saved mix, so it always uses id 0.
            entryType == "free_mix" -> PlaybackQueueItem.UserMix(0L, title, subtitle, "")
            entryType == "user_mix" -> PlaybackQueueItem.UserMix(entryId, title, subtitle, "")
            entryType == "mix" -> PlaybackQueueItem.PresetMix(entryId, title, subtitle, "")
            entryType == "story" -> PlaybackQueueItem.Content(
                entryId, ContentType.STORY, durationSec, title, subtitle, "",
            )
            entryType == "meditation" -> PlaybackQueueItem.Content(
                entryId, ContentType.MEDITATION, durationSec, title, subtitle, "",
            )
            else -> PlaybackQueueItem.Content(entryId, ContentType.MEDITATION, durationSec, title, subtitle, "")
        }
    }

    private suspend fun buildMixCategoryQueue(): CollectionQueueResult? {
        if (entryType != "mix") return null
        val mix = combinationDao.getByIdOnce(entryId) ?: return null
        // A null or non-positive category means no related queue.
        val categoryId = mix.categoryId?.takeIf { it > 0 } ?: return null
        // first() takes one snapshot of the category, so later changes do not rebuild this queue.
        // Entries are ordered by ascending playCount, with ties broken by higher rating first.
        val related = combinationSoundRepository.observeByCategoryId(categoryId).first()
            .sortedWith(
                compareBy<CombinationSoundEntity> { it.playCount }
                    .thenByDescending { it.rating },
            )
        if (related.isEmpty()) return null

        val items = related.map { c ->
            PlaybackQueueItem.PresetMix(
                mixId = c.id,
                title = c.name?.trim().orEmpty().ifBlank { "混音" },
                subtitle = buildMixSubtitle(c),
                imageUrl = c.image?.trim().orEmpty(),
            )
        }
        // If the entry mix is absent from its category list, playback starts at the first item.
        val initialIndex = items.indexOfFirst { it.mixId == entryId }
            .takeIf { it >= 0 } ?: 0
        return CollectionQueueResult("相关推荐", items, initialIndex)
    }

    private suspend fun buildMixSubtitle(mix: CombinationSoundEntity): String {
        val fallback = "组合音"
        val ids = listOfNotNull(mix.sound1Id, mix.sound2Id, mix.sound3Id)
        if (ids.isEmpty()) return fallback
        // A failed sound lookup counts as no names, so the subtitle falls back to the default.
        val nameById = runCatching { soundDao.getByIdsOnce(ids) }.getOrElse { emptyList() }
            .associateBy { it.id }
        // Names keep the sound1, sound2, sound3 order. Missing or blank names are dropped, e.g.
        // sound2 missing gives "A | C".
        return ids.mapNotNull { id -> nameById[id]?.name?.takeIf { n -> n.isNotBlank() } }
            .joinToString(" | ")
            .ifBlank { fallback }
    }

    private fun buildCollectionItemSubtitle(typeText: String, durationSec: Int?): String {
        // Minutes are floored but never below 1, e.g. 59 s gives "1分钟" and 150 s gives "2分钟". A
        // null duration leaves only typeText.
        val min = durationSec?.let { (it / 60).coerceAtLeast(1).toString() + "分钟" }.orEmpty()
        return listOf(typeText, min)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { typeText }
    }

    private fun enterFreeMix() {
        viewModelScope.launch {
            val config = state.value
            // A free mix needs at least one white noise. Otherwise it reports the content as
            // unavailable.
            if (config.whiteNoises.isEmpty()) {
                emitContentUnavailable()
                return@launch
            }
            // Stopping content and clearing preset-mix metadata leaves only the noises playing.
            if (config.contentType != null) {
                playback.stopContent()
            }
            if (config.presetMixId != null) {
                playback.clearPresetMixMeta()
            }
        }
    }

    companion object

}
