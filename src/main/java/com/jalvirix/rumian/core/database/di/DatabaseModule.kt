/*
 * Hilt module in the singleton component that builds the app's one Room database and hands out
 * each DAO from it for injection. The database provider is scoped @Singleton, so every DAO
 * provider below draws from the same instance. Opening an existing file at schema 13 upgrades it
 * through one migration that adds a version column to media_cache. Any other version change with
 * no matching migration fails when the database is opened.
 */
package com.jalvirix.rumian.core.database.di

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalvirix.rumian.core.database.AppDatabase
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
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * This is the file name in the app's database directory. Changing it makes Room open a new,
     * empty file rather than migrate the old one.
     */
    private const val DB_NAME = "sleep.db"

    /**
     * Room runs this when a file stored at version 13 opens under version 14. The column is added
     * with no NOT NULL and no default, so existing rows hold NULL. The matching entity field must
     * therefore be nullable, or Room's schema check after migration rejects the table.
     */
    private val MIGRATION_13_14 = object : Migration(13, 14) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE media_cache ADD COLUMN version INTEGER")
        }
    }

    /**
     * No destructive fallback is registered, so raising the AppDatabase schema version needs a
     * migration added here, or opening the database throws. The application context keeps the
     * database from holding on to an activity for the life of the process.
     */
    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context,
    ): AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
        .addMigrations(MIGRATION_13_14)
        .build()

    /**
     * The DAO providers carry no scope annotation, so Hilt calls them on each injection. Each one
     * delegates to the singleton database above, so all DAOs share its connection and
     * transactions.
     */
    @Provides
    fun provideCategoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun provideSoundDao(db: AppDatabase): SoundDao = db.soundDao()

    @Provides
    fun provideSoundCategoryRefDao(db: AppDatabase): SoundCategoryRefDao = db.soundCategoryRefDao()

    @Provides
    fun provideSleepBackgroundSoundDao(db: AppDatabase): SleepBackgroundSoundDao =
        db.sleepBackgroundSoundDao()

    @Provides
    fun provideDataVersionDao(db: AppDatabase): DataVersionDao = db.dataVersionDao()

    @Provides
    fun provideCombinationSoundDao(db: AppDatabase): CombinationSoundDao = db.combinationSoundDao()

    @Provides
    fun provideContentCollectionDao(db: AppDatabase): ContentCollectionDao = db.contentCollectionDao()

    @Provides
    fun provideAudioDao(db: AppDatabase): AudioDao = db.audioDao()

    @Provides
    fun provideContentMentorDao(db: AppDatabase): ContentMentorDao = db.contentMentorDao()

    @Provides
    fun provideContentMentorBindingDao(db: AppDatabase): ContentMentorBindingDao = db.contentMentorBindingDao()

    @Provides
    fun provideSleepSessionDao(db: AppDatabase): SleepSessionDao = db.sleepSessionDao()

    @Provides
    fun provideSleepReportDao(db: AppDatabase): SleepReportDao = db.sleepReportDao()

    @Provides
    fun provideSleepMonitorSampleDao(db: AppDatabase): SleepMonitorSampleDao = db.sleepMonitorSampleDao()

    @Provides
    fun provideSleepMonitorGapDao(db: AppDatabase): SleepMonitorGapDao = db.sleepMonitorGapDao()

    @Provides
    fun provideSleepSessionRuntimeDao(db: AppDatabase): SleepSessionRuntimeDao = db.sleepSessionRuntimeDao()

    @Provides
    fun provideSleepAudioEventDao(db: AppDatabase): SleepAudioEventDao = db.sleepAudioEventDao()

    @Provides
    fun provideSleepSessionPlayRecordDao(db: AppDatabase): SleepSessionPlayRecordDao =
        db.sleepSessionPlayRecordDao()

    @Provides
    fun provideSleepRitualRecordDao(db: AppDatabase): SleepRitualRecordDao = db.sleepRitualRecordDao()

    @Provides
    fun provideFavoriteCacheDao(db: AppDatabase): FavoriteCacheDao = db.favoriteCacheDao()

    @Provides
    fun provideFavoriteSyncCursorDao(db: AppDatabase): FavoriteSyncCursorDao = db.favoriteSyncCursorDao()

    @Provides
    fun providePlayHistoryCacheDao(db: AppDatabase): PlayHistoryCacheDao = db.playHistoryCacheDao()

    @Provides
    fun providePlaylistCacheDao(db: AppDatabase): PlaylistCacheDao = db.playlistCacheDao()

    @Provides
    fun providePlaylistDetailCacheDao(db: AppDatabase): PlaylistDetailCacheDao = db.playlistDetailCacheDao()

    @Provides
    fun providePlayResourceAuthDao(db: AppDatabase): PlayResourceAuthDao = db.playResourceAuthDao()

    /**
     * This DAO reads media_cache, whose version column comes from the migration above. Rows cached
     * before the upgrade hold null there.
     */
    @Provides
    fun provideMediaCacheDao(db: AppDatabase): MediaCacheDao = db.mediaCacheDao()
}
