/*
 * Declares the Room database for the app: it lists every entity class that becomes a table and
 * exposes one DAO accessor per table group, so callers get the database instance once and reach
 * each table only through these accessors. The tables cover catalog content (categories, sounds,
 * combinations, collections, audio, mentors and their bindings), per-table data versions, per-user
 * caches (favorites with their sync cursor, play history, playlists), local media and
 * play-authorization caches, and sleep session records such as runtime state, ritual records,
 * background sounds, audio events, monitor samples, gaps and reports. Room generates the concrete
 * class from the abstract methods below, and each DAO's queries run against the tables declared in
 * this annotation.
 */
package com.jalvirix.rumian.core.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.CategoryDao
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao
import com.jalvirix.rumian.core.database.dao.ContentMentorDao
import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao
import com.jalvirix.rumian.core.database.dao.MediaCacheDao
import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao
import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao
import com.jalvirix.rumian.core.database.dao.SleepReportDao
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao
import com.jalvirix.rumian.core.database.dao.SleepSessionDao
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.CategoryEntity
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorBindingEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorEntity
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity
import com.jalvirix.rumian.core.database.entity.FavoriteSyncCursorEntity
import com.jalvirix.rumian.core.database.entity.MediaCacheEntity
import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity
import com.jalvirix.rumian.core.database.entity.PlayResourceAuthEntity
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepBackgroundSoundEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity
import com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity

/**
 * Every entity here must also have its DAO below for the code to query it, and any change to an
 * entity's columns needs the version number raised, or Room will reject the existing on-device
 * schema at open time; exportSchema is false, so no schema JSON is written at build time for
 * comparison.
 */
@Database(
    entities = [
        CategoryEntity::class,
        DataVersionEntity::class,
        CombinationSoundEntity::class,
        ContentCollectionEntity::class,
        AudioEntity::class,
        SleepSessionEntity::class,
        SleepSessionRuntimeEntity::class,
        FavoriteCacheEntity::class,
        FavoriteSyncCursorEntity::class,
        SoundEntity::class,
        SoundCategoryRefEntity::class,
        ContentMentorEntity::class,
        ContentMentorBindingEntity::class,
        MediaCacheEntity::class,
        PlayResourceAuthEntity::class,
        PlaylistCacheEntity::class,
        PlaylistDetailCacheEntity::class,
        PlayHistoryCacheEntity::class,
        SleepSessionPlayRecordEntity::class,
        SleepRitualRecordEntity::class,
        SleepBackgroundSoundEntity::class,
        SleepAudioEventEntity::class,
        SleepMonitorSampleEntity::class,
        SleepMonitorGapEntity::class,
        SleepReportEntity::class,
    ],
    version = 14,
    exportSchema = false
)
/**
 * Abstract on purpose: Room generates the subclass and the body of every DAO accessor, so no
 * method here has a hand-written implementation.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Categories are read per module and ordered by their value column.
     */
    abstract fun categoryDao(): CategoryDao
    /**
     * Stores one version number per table name, which callers can compare to decide whether a
     * table's cached rows need refreshing.
     */
    abstract fun dataVersionDao(): DataVersionDao
    abstract fun combinationSoundDao(): CombinationSoundDao
    abstract fun contentCollectionDao(): ContentCollectionDao
    abstract fun audioDao(): AudioDao
    /**
     * Sleep session data is spread over several tables, starting with this one and the runtime
     * table below.
     */
    abstract fun sleepSessionDao(): SleepSessionDao
    abstract fun sleepSessionRuntimeDao(): SleepSessionRuntimeDao
    /**
     * Favorites per user, paired with the sync cursor accessor on the next line that holds
     * per-user sync position.
     */
    abstract fun favoriteCacheDao(): FavoriteCacheDao
    abstract fun favoriteSyncCursorDao(): FavoriteSyncCursorDao
    abstract fun soundDao(): SoundDao
    abstract fun soundCategoryRefDao(): SoundCategoryRefDao
    abstract fun contentMentorDao(): ContentMentorDao
    abstract fun contentMentorBindingDao(): ContentMentorBindingDao
    /**
     * Tracks local media files by type and cache key, with last-used time and size for
     * least-recently-used pruning.
     */
    abstract fun mediaCacheDao(): MediaCacheDao
    /**
     * Cached play authorizations keyed by resource and play type, with an expiry time.
     */
    abstract fun playResourceAuthDao(): PlayResourceAuthDao
    abstract fun playlistCacheDao(): PlaylistCacheDao
    abstract fun playlistDetailCacheDao(): PlaylistDetailCacheDao
    /**
     * Per-user play history, trimmed to a fixed count whenever it is replaced in full.
     */
    abstract fun playHistoryCacheDao(): PlayHistoryCacheDao
    abstract fun sleepSessionPlayRecordDao(): SleepSessionPlayRecordDao
    abstract fun sleepRitualRecordDao(): SleepRitualRecordDao
    abstract fun sleepBackgroundSoundDao(): SleepBackgroundSoundDao
    abstract fun sleepAudioEventDao(): SleepAudioEventDao
    abstract fun sleepMonitorSampleDao(): SleepMonitorSampleDao
    abstract fun sleepMonitorGapDao(): SleepMonitorGapDao
    abstract fun sleepReportDao(): SleepReportDao
}
