package com.jalvirix.rumian.feature.player

import androidx.lifecycle.ViewModel
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
import kotlinx.coroutines.flow.first

// This file shows one part of PlayerViewModel: the code that binds the playback queue
// to a playlist, a content collection, a mix category or a single item.
// Members used here but declared in other parts:
//   private suspend fun buildMixCategoryQueue(): CollectionQueueResult?
//   private fun buildCollectionItemSubtitle(typeText: String, durationSec: Int?): String
//   private fun buildSingleQueueItem(): PlaybackQueueItem
//   private class CollectionQueueResult
class PlayerViewModel(
    private val playback: AudioPlaybackManager,
    private val audioDao: AudioDao,
    private val contentCollectionRepository: ContentCollectionRepository,
    private val playlistRepository: PlaylistRepository,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    private var entryType: String? = null
    private var entryId: Long = 0L

    /**
     * Sources are tried in order: the navigated playlist, then the entry's content collection,
     * then the mix category, then a single-item queue. Exactly one updateQueueContext call always
     * runs.
     */
    private suspend fun bindPlaylistContextIfNeeded(playlistIdFromNav: Long?, playlistIndexFromNav: Int?) {
        val session = if (playlistIdFromNav != null && playlistIdFromNav > 0L) {
            userSessionManager.getSessionFlow().first()
        } else {
            null
        }
        val playlistDetail = if (session != null && session.isLoggedIn && session.userId > 0L) {
            // The !! cannot throw, because a session is only fetched when playlistIdFromNav is
            // positive.
            playlistRepository.getPlaylistDetail(session.userId, playlistIdFromNav!!).getOrNull()
        } else {
            null
        }
        if (playlistDetail != null) {
            val queue = playlistDetail.items.orEmpty().mapNotNull { item ->
                val title = item.title?.trim().orEmpty().ifBlank { "未命名内容" }
                val description = item.brief?.trim().orEmpty()
                val coverUrl = item.cover?.trim().orEmpty()
                when (item.itemType) {
                    1 -> PlaybackQueueItem.PresetMix(
                        mixId = item.itemId,
                        title = title,
                        description = description,
                        coverUrl = coverUrl
                    )
                    2 -> PlaybackQueueItem.UserMix(
                        musicId = item.itemId,
                        title = title,
                        description = description,
                        coverUrl = coverUrl
                    )
                    3 -> {
                        // Content items whose contentType is neither 1 nor 2 are dropped from the
                        // queue rather than given a default type.
                        val contentType = when (item.contentType) {
                            1 -> ContentType.MEDITATION
                            2 -> ContentType.STORY
                            else -> null
                        } ?: return@mapNotNull null
                        PlaybackQueueItem.Content(
                            audioId = item.itemId,
                            contentType = contentType,
                            durationSec = item.durationSec,
                            title = title,
                            subtitle = description,
                            coverUrl = coverUrl
                        )
                    }
                    else -> null
                }
            }
            // If every item was filtered out, the playlist is ignored and the fallbacks below
            // decide the queue.
            if (queue.isNotEmpty()) {
                // A missing index means 0, and an out-of-range one is clamped. For example, 7 in a
                // 3-item queue becomes 2 and -1 becomes 0. The queue is non-empty here, so
                // lastIndex is at least 0.
                val idx = (playlistIndexFromNav ?: 0).coerceIn(0, queue.lastIndex)
                playback.updateQueueContext(
                    playlistId = playlistIdFromNav,
                    playlistTitle = playlistDetail.name?.trim().orEmpty().ifBlank { "我的播单" },
                    queueItems = queue,
                    currentIndex = idx
                )
                return
            }
        }
        // This is reached when there is no playlist id, the user is not logged in, the detail
        // fetch fails, or every playlist item was dropped.
        val contentBuild = buildContentCollectionQueue()
        if (contentBuild != null) {
            playback.updateQueueContext(
                playlistId = null,
                playlistTitle = contentBuild.playlistName,
                queueItems = contentBuild.items,
                currentIndex = contentBuild.currentIndex
            )
            return
        }
        val mixBuild = buildMixCategoryQueue()
        if (mixBuild != null) {
            playback.updateQueueContext(
                playlistId = null,
                playlistTitle = mixBuild.playlistName,
                queueItems = mixBuild.items,
                currentIndex = mixBuild.currentIndex
            )
            return
        }
        playback.updateQueueContext(
            playlistId = null,
            playlistTitle = null,
            queueItems = listOf(buildSingleQueueItem()),
            currentIndex = 0
        )
    }

    private suspend fun buildContentCollectionQueue(): CollectionQueueResult? {
        // Numeric content type code as stored in the audio table: 1 = meditation, 2 = story
        val contentTypeCode = when (entryType) {
            "meditation" -> 1
            "story" -> 2
            else -> return null
        }
        // contentTypeCode can only be 1 or 2 here.
        val contentType = if (contentTypeCode == 2) ContentType.STORY else ContentType.MEDITATION
        val entry = audioDao.getByIdOnce(entryId) ?: return null
        val collectionId = entry.contentId
        // A non-positive contentId means the entry belongs to no collection, so the mix or
        // single-item fallback is used.
        if (collectionId <= 0L) return null

        // The queue is limited to audio of the same type, collection and mentor as the entry.
        // first() takes one snapshot, so later table changes do not update it.
        val queueEntries = audioDao
            .observeByContentAndMentor(
                contentType = contentTypeCode,
                contentId = collectionId,
                mentorId = entry.mentorId
            )
            .first()
        if (queueEntries.isEmpty()) return null

        val playlistName = if (contentType == ContentType.MEDITATION) {
            contentCollectionRepository.getMeditationById(collectionId)?.name?.trim()
                .orEmpty()
                .ifBlank { "冥想合集" }
        } else {
            contentCollectionRepository.getStoryById(collectionId)?.name?.trim()
                .orEmpty()
                .ifBlank { "故事合集" }
        }
        val typeText = if (contentType == ContentType.MEDITATION) "冥想音频" else if (contentType == ContentType.STORY) "故事音频" else "音频"
        // Entries with a positive sortOrder come first in ascending order, then those with zero or
        // negative sortOrder, with ties broken by id. For sortOrders 0, 3 and 1, the order is 1,
        // 3, 0.
        val items = queueEntries
            .sortedWith(
                compareBy<AudioEntity> { if (it.sortOrder > 0) 0 else 1 }
                    .thenBy { it.sortOrder }
                    .thenBy { it.id }
            )
            .map { audio ->
                PlaybackQueueItem.Content(
                    audioId = audio.id,
                    contentType = contentType,
                    durationSec = audio.duration,
                    title = audio.title?.trim().orEmpty().ifBlank { "未命名音频" },
                    subtitle = buildCollectionItemSubtitle(
                        typeText = listOfNotNull(
                            audio.mentorName?.takeIf { it.isNotBlank() },
                            typeText
                        ).joinToString(" · "),
                        durationSec = audio.duration
                    ),
                    coverUrl = ""
                )
            }
        // If the entry is missing from the snapshot, playback starts at the first item.
        val currentIndex = items.indexOfFirst { it.audioId == entryId }
            .coerceAtLeast(0)
        return CollectionQueueResult(
            playlistName = playlistName,
            items = items,
            currentIndex = currentIndex
        )
    }
}
