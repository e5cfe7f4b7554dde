/*
 * Pulls incremental sound and sound-category-ref changes from the API and writes them to the local
 * DAOs, recording a per-table version row each time. syncSound holds one mutex while it runs the
 * sound step and then the ref step. Each step reads its stored version (0 if absent) and sends it
 * to the API. It throws on a non-200 code; otherwise it applies the changed and deleted rows
 * together with the new version row. The DTO mappers below fill in defaults and clamp values so
 * that entities are built from partial server data.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefKey
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.SoundCategoryRefDeletedDto
import com.jalvirix.rumian.core.network.dto.SoundCategoryRefSyncItemDto
import com.jalvirix.rumian.core.network.dto.SoundSyncItemDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SoundSyncRepository @Inject constructor(
    private val api: ApiService,
    private val soundDao: SoundDao,
    private val soundCategoryRefDao: SoundCategoryRefDao,
    private val dataVersionDao: DataVersionDao
) {

    /**
     * Table names used as keys for the version rows in DataVersionDao, one for each sync step.
     */
    private companion object {
        const val TABLE_SOUND = "sound"
        const val TABLE_SOUND_CATEGORY_REF = "sound_category_ref"
    }

    /**
     * Held for the whole of syncSound, so two overlapping calls cannot both read the same stored
     * version and apply the same diff twice. As a field of a singleton it is shared by every
     * caller.
     */
    private val syncMutex = Mutex()

    /**
     * 同步声音主数据和分类映射。
     */
    suspend fun syncSound(): Int = withContext(Dispatchers.IO) {
        // Sounds are synced before refs. If the sound step throws, the ref step is skipped. Only
        // the sound table's version is returned, and the ref version is discarded.
        syncMutex.withLock {
            val version = syncSoundMetaInternal()
            syncSoundCategoryRefInternal()
            version
        }
    }

    private suspend fun syncSoundMetaInternal(): Int {
        val now = System.currentTimeMillis()
        val localVersion = dataVersionDao.getTableVersion(TABLE_SOUND) ?: 0
        val resp = api.syncSound(localVersion)

        // Throwing before any write leaves the stored version unchanged, so the next call asks
        // again from the same version.
        if (resp.code != 200) {
            throw ApiBusinessException(resp.code, resp.msg.ifBlank { "声音同步失败" })
        }

        val data = resp.data
        // With no payload, the local version is written back stamped with now, so the row changes
        // only its timestamp.
        if (data == null) {
            soundDao.applySoundSync(
                changedSounds = emptyList(),
                deletedIds = emptyList(),
                dataVersion = DataVersionEntity(TABLE_SOUND, localVersion, now)
            )
            return localVersion
        }

        // The server reports nothing to apply, so only its version is adopted. For example, a
        // local 3 and a server 5 store 5 with no row changes.
        if (!data.needSync) {
            soundDao.applySoundSync(
                changedSounds = emptyList(),
                deletedIds = emptyList(),
                dataVersion = DataVersionEntity(TABLE_SOUND, data.serverVersion, now)
            )
            return data.serverVersion
        }

        val changedEntities = data.changedSounds.map { it.toEntity() }
        // Ids outside the Int range cannot exist locally and are skipped
        val deletedIds = data.deletedIds.asSequence()
            .filter { it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong() }
            .map { it.toInt() }
            .toList()

        soundDao.applySoundSync(
            changedSounds = changedEntities,
            deletedIds = deletedIds,
            dataVersion = DataVersionEntity(TABLE_SOUND, data.serverVersion, now)
        )
        // Removes ref rows that point at sounds deleted here. The empty check avoids a DAO call
        // when nothing was deleted.
        if (deletedIds.isNotEmpty()) soundCategoryRefDao.deleteBySoundIds(deletedIds)
        return data.serverVersion
    }

    private suspend fun syncSoundCategoryRefInternal(): Int {
        val now = System.currentTimeMillis()
        val localVersion = dataVersionDao.getTableVersion(TABLE_SOUND_CATEGORY_REF) ?: 0
        val resp = api.syncSoundCategoryRef(localVersion)

        if (resp.code != 200) {
            throw ApiBusinessException(resp.code, resp.msg.ifBlank { "声音分类同步失败" })
        }

        val data = resp.data
        if (data == null) {
            soundCategoryRefDao.applySoundCategoryRefSync(
                changedRefs = emptyList(),
                deletedRefs = emptyList(),
                dataVersion = DataVersionEntity(TABLE_SOUND_CATEGORY_REF, localVersion, now)
            )
            return localVersion
        }

        if (!data.needSync) {
            soundCategoryRefDao.applySoundCategoryRefSync(
                changedRefs = emptyList(),
                deletedRefs = emptyList(),
                dataVersion = DataVersionEntity(TABLE_SOUND_CATEGORY_REF, data.serverVersion, now)
            )
            return data.serverVersion
        }

        soundCategoryRefDao.applySoundCategoryRefSync(
            changedRefs = data.changedRefs.map { it.toEntity() },
            deletedRefs = data.deletedRefs.mapNotNull { it.toKeyOrNull() },
            dataVersion = DataVersionEntity(TABLE_SOUND_CATEGORY_REF, data.serverVersion, now)
        )
        return data.serverVersion
    }
}

/**
 * Missing fields fall back to defaults, and audioUrl is always stored empty.
 */
private fun SoundSyncItemDto.toEntity(): SoundEntity {
    // A null or whitespace name such as "  " trims to an empty string and becomes "Sound".
    val safeName = (name?.trim() ?: "").ifBlank { "Sound" }
    return SoundEntity(
        id = id,
        categoryId = categoryId ?: 0,
        name = safeName,
        iconCode = iconCode?.trim() ?: "",
        audioUrl = "",
        color = color?.trim() ?: "",
        sort = sort ?: 0,
        isEnabled = isEnabled ?: 1,
        accessType = accessType ?: 0,
        version = (version ?: 1).coerceAtLeast(1),
        durationSec = (durationSec ?: 0).coerceAtLeast(0)
    )
}

/**
 * Missing or non-positive sort and version become 1, e.g. sort -2 is stored as 1, and a missing
 * isPrimary becomes 0.
 */
private fun SoundCategoryRefSyncItemDto.toEntity(): SoundCategoryRefEntity {
    return SoundCategoryRefEntity(
        soundId = soundId,
        categoryId = categoryId,
        sort = (sort ?: 1).coerceAtLeast(1),
        isPrimary = isPrimary ?: 0,
        version = (version ?: 1).coerceAtLeast(1)
    )
}

/**
 * Returns null when either id is zero or negative, e.g. soundId 5 with categoryId 0 gives null, so
 * mapNotNull skips that key.
 */
internal fun SoundCategoryRefDeletedDto.toKeyOrNull(): SoundCategoryRefKey? {
    if (soundId <= 0 || categoryId <= 0) {
        return null
    }
    return SoundCategoryRefKey(
        soundId = soundId,
        categoryId = categoryId
    )
}
