/*
 * Opens and describes one SQLite database through Room at schema version 1. It covers twenty-five
 * tables: sounds and categories, content collections, audio and mentors, sleep sessions with their
 * samples, gaps, audio events, play and ritual records and reports, and per-user caches of
 * favorites, play history, playlists, play authorizations and media files. createOpenHelper
 * installs a RoomOpenHelper delegate whose createAllTables, dropAllTables and onValidateSchema
 * each describe the same layout, so a schema change has to be made in all three and also in the
 * table lists of createInvalidationTracker and clearAllTables. On every open, the delegate stores
 * the database handle and starts change tracking before app callbacks run. Each DAO getter builds
 * its implementation on first use and returns that same instance to every later caller.
 */
package com.jalvirix.rumian.core.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalvirix.rumian.core.database.dao.AudioDao;
import com.jalvirix.rumian.core.database.dao.AudioDao_Impl;
import com.jalvirix.rumian.core.database.dao.CategoryDao;
import com.jalvirix.rumian.core.database.dao.CategoryDao_Impl;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao_Impl;
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao;
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao_Impl;
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao;
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao_Impl;
import com.jalvirix.rumian.core.database.dao.ContentMentorDao;
import com.jalvirix.rumian.core.database.dao.ContentMentorDao_Impl;
import com.jalvirix.rumian.core.database.dao.DataVersionDao;
import com.jalvirix.rumian.core.database.dao.DataVersionDao_Impl;
import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao;
import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao_Impl;
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao;
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao_Impl;
import com.jalvirix.rumian.core.database.dao.MediaCacheDao;
import com.jalvirix.rumian.core.database.dao.MediaCacheDao_Impl;
import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao;
import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao_Impl;
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao;
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao_Impl;
import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao;
import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao_Impl;
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao;
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao;
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao;
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao;
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao;
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepReportDao;
import com.jalvirix.rumian.core.database.dao.SleepReportDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao;
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepSessionDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao_Impl;
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao_Impl;
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao;
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao_Impl;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.core.database.dao.SoundDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete Room database behind AppDatabase. It supplies the open helper, the invalidation
 * tracker, a method that wipes every table, the converter and auto-migration lookups Room asks for
 * at initialization, and one lazily built DAO per accessor. The two warnings are suppressed for
 * the whole class, not for single members.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Every DAO field starts null and is written at most once, inside the synchronized block of its
  // getter. volatile lets a thread that reads it without taking the lock see the fully built
  // instance, which the unlocked fast path in each getter depends on.
  private volatile CategoryDao _categoryDao;

  // Holds the instance handed out by soundDao(); null until that getter first runs, then never
  // replaced.
  private volatile SoundDao _soundDao;

  // Set once by soundCategoryRefDao(); read without locking on every later call.
  private volatile SoundCategoryRefDao _soundCategoryRefDao;

  // Cached result of sleepBackgroundSoundDao(), filled on first call under the database lock.
  private volatile SleepBackgroundSoundDao _sleepBackgroundSoundDao;

  // Cached result of dataVersionDao(); null only before its first call.
  private volatile DataVersionDao _dataVersionDao;

  // Set once by combinationSoundDao() and shared by all callers afterwards.
  private volatile CombinationSoundDao _combinationSoundDao;

  // Cached result of contentCollectionDao(), created lazily under the shared lock.
  private volatile ContentCollectionDao _contentCollectionDao;

  // Holds the single AudioDao_Impl built by audioDao().
  private volatile AudioDao _audioDao;

  // Set once by contentMentorDao(); later reads skip the lock.
  private volatile ContentMentorDao _contentMentorDao;

  // Cached result of contentMentorBindingDao().
  private volatile ContentMentorBindingDao _contentMentorBindingDao;

  // Cached result of sleepSessionDao(), built on first use.
  private volatile SleepSessionDao _sleepSessionDao;

  // Holds the single SleepReportDao_Impl built by sleepReportDao().
  private volatile SleepReportDao _sleepReportDao;

  // Cached result of sleepMonitorSampleDao(); null until first requested.
  private volatile SleepMonitorSampleDao _sleepMonitorSampleDao;

  // Set once by sleepMonitorGapDao().
  private volatile SleepMonitorGapDao _sleepMonitorGapDao;

  // Cached result of sleepSessionRuntimeDao(), filled under the database lock on first call.
  private volatile SleepSessionRuntimeDao _sleepSessionRuntimeDao;

  // Holds the single SleepAudioEventDao_Impl built by sleepAudioEventDao().
  private volatile SleepAudioEventDao _sleepAudioEventDao;

  // Cached result of sleepSessionPlayRecordDao().
  private volatile SleepSessionPlayRecordDao _sleepSessionPlayRecordDao;

  // Cached result of sleepRitualRecordDao(); null until first requested.
  private volatile SleepRitualRecordDao _sleepRitualRecordDao;

  // Set once by favoriteCacheDao() and shared afterwards.
  private volatile FavoriteCacheDao _favoriteCacheDao;

  // Cached result of favoriteSyncCursorDao().
  private volatile FavoriteSyncCursorDao _favoriteSyncCursorDao;

  // Holds the single PlayHistoryCacheDao_Impl built by playHistoryCacheDao().
  private volatile PlayHistoryCacheDao _playHistoryCacheDao;

  // Cached result of playlistCacheDao(), created lazily.
  private volatile PlaylistCacheDao _playlistCacheDao;

  // Cached result of playlistDetailCacheDao().
  private volatile PlaylistDetailCacheDao _playlistDetailCacheDao;

  // Set once by playResourceAuthDao(); later reads skip the lock.
  private volatile PlayResourceAuthDao _playResourceAuthDao;

  // Cached result of mediaCacheDao(), the last of the lazily built DAOs.
  private volatile MediaCacheDao _mediaCacheDao;

  // Room calls this while initializing the database with the builder's configuration. It returns
  // the helper that will open the file named in config. All create, upgrade, validate and open
  // decisions are routed through the RoomOpenHelper callback built here, so nothing touches the
  // file until a connection is first requested.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1, which RoomOpenHelper compares with the file's stored
    // version to choose between creating tables and migrating. The two strings passed after the
    // delegate are the hashes RoomOpenHelper uses to recognise a file whose schema it already
    // knows. The first must equal the value createAllTables writes into room_master_table, or
    // every open falls back to full validation or fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs for a new database file, and again right after dropAllTables during a destructive
      // migration. That is why every statement uses IF NOT EXISTS. Each CREATE TABLE and CREATE
      // INDEX must match, column for column, the TableInfo that onValidateSchema builds for the
      // same table. Otherwise the file is created here and then rejected the next time it is
      // validated.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // All five columns are NOT NULL with no DEFAULT, so every insert must supply each of them.
        // isEnabled is stored as an INTEGER, like every other flag-named column in this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `moduleId` INTEGER NOT NULL, `name` TEXT NOT NULL, `sort` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Index on moduleId alone, so reading the categories of one module need not scan the whole
        // table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_moduleId` ON `category` (`moduleId`)");
        // Only the last three columns carry DEFAULT clauses (accessType 0, version 1, durationSec
        // 0). The matching Column entries in onValidateSchema repeat them as the strings "0", "1"
        // and "0". If those strings and these clauses drift apart, validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sound` (`id` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `name` TEXT NOT NULL, `iconCode` TEXT NOT NULL, `audioUrl` TEXT NOT NULL, `color` TEXT NOT NULL, `sort` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `accessType` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 1, `durationSec` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Column order matters here. The index answers an equality match on categoryId and
        // isEnabled and then yields rows already ordered by sort, then id. For example, categoryId
        // 3 with isEnabled 1 reads its rows in (sort, id) order straight from the index without a
        // separate sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sound_categoryId_isEnabled_sort_id` ON `sound` (`categoryId`, `isEnabled`, `sort`, `id`)");
        // Led by accessType, so it helps filtering sounds by access type and isEnabled. It cannot
        // serve a lookup that starts from categoryId; that is what the previous index is for.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sound_accessType_isEnabled` ON `sound` (`accessType`, `isEnabled`)");
        // Links sounds and categories many-to-many. The composite key (soundId, categoryId)
        // permits one row per pair, so a sound can sit in several categories but only once in
        // each. sort defaults to 1 and isPrimary to 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sound_category_ref` (`soundId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `sort` INTEGER NOT NULL DEFAULT 1, `isPrimary` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`soundId`, `categoryId`))");
        // Lets one category's sounds be read in sort order with soundId as the tie-break, directly
        // from the index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sound_category_ref_categoryId_sort_soundId` ON `sound_category_ref` (`categoryId`, `sort`, `soundId`)");
        // soundId points at a sound only by value. No foreign key is declared, so the schema
        // itself does not tie these rows to the sound table in either direction.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_background_sound` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `soundId` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Starting with isEnabled lets the enabled rows be read in (sort, id) order without a
        // separate sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_background_sound_isEnabled_sort_id` ON `sleep_background_sound` (`isEnabled`, `sort`, `id`)");
        // Keyed by the text tableName, so it keeps at most one version and lastSyncTime per name.
        // No other index is created because the key already covers lookups by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_version` (`tableName` TEXT NOT NULL, `version` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`tableName`))");
        // Apart from id, every column is nullable, including all three sound id and volume pairs.
        // A row may therefore fill fewer than three slots, and readers must expect null in any of
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `combination_sound` (`id` INTEGER NOT NULL, `categoryId` INTEGER, `name` TEXT, `image` TEXT, `sound1Id` INTEGER, `sound1Volume` INTEGER, `sound2Id` INTEGER, `sound2Volume` INTEGER, `sound3Id` INTEGER, `sound3Volume` INTEGER, `accessType` INTEGER, `version` INTEGER, `sort` INTEGER, `isEnabled` INTEGER, PRIMARY KEY(`id`))");
        // Same (categoryId, isEnabled, sort, id) layout as the sound table's first index. Because
        // categoryId is nullable here, rows with a null categoryId sort first in this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_combination_sound_categoryId_isEnabled_sort_id` ON `combination_sound` (`categoryId`, `isEnabled`, `sort`, `id`)");
        // Mirrors the sound table's accessType index for filtering combinations by access type and
        // isEnabled.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_combination_sound_accessType_isEnabled` ON `combination_sound` (`accessType`, `isEnabled`)");
        // The key is (id, contentType), so the same id can appear once per content type. updatedAt
        // is the only non-key column declared NOT NULL, so most descriptive fields may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_collection` (`id` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `categoryId` INTEGER, `name` TEXT, `image` TEXT, `cardTag` TEXT, `cardBrief` TEXT, `description` TEXT, `tags` TEXT, `properties` TEXT, `difficulty` INTEGER, `deviceRequirement` TEXT, `suitablePeople` TEXT, `backgroundColor` TEXT, `accessType` INTEGER, `sort` INTEGER, `isEnabled` INTEGER, `version` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`, `contentType`))");
        // contentType leads, then categoryId, then sort. This serves listing one content type's
        // collections within a category in sort order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_collection_contentType_categoryId_sort` ON `content_collection` (`contentType`, `categoryId`, `sort`)");
        // Same two columns as the primary key but with contentType first. Lookups by contentType
        // alone can use it, whereas the key index starts with id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_collection_contentType_id` ON `content_collection` (`contentType`, `id`)");
        // Unlike content_collection, audio is keyed by id alone. contentType and contentId attach
        // a row to a collection by value only. mentorId and chapterNo are NOT NULL, so every audio
        // row names a mentor and a chapter number.
        db.execSQL("CREATE TABLE IF NOT EXISTS `audio` (`id` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `chapterNo` INTEGER NOT NULL, `mentorId` INTEGER NOT NULL, `title` TEXT, `duration` INTEGER, `audioUrl` TEXT, `isVipOnly` INTEGER, `version` INTEGER, `mentorName` TEXT, `mentorAvatar` TEXT, `sort` INTEGER, `isEnabled` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // All four audio indexes begin with (contentType, contentId). This shortest one covers
        // listing every audio row of one collection.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_contentType_contentId` ON `audio` (`contentType`, `contentId`)");
        // Adds mentorId, narrowing a collection's audio to one mentor.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_contentType_contentId_mentorId` ON `audio` (`contentType`, `contentId`, `mentorId`)");
        // Orders one mentor's audio within a collection by chapterNo.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_contentType_contentId_mentorId_chapterNo` ON `audio` (`contentType`, `contentId`, `mentorId`, `chapterNo`)");
        // Same filter as the previous index but ordered by sort instead of chapterNo, so either
        // ordering can be read from an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_contentType_contentId_mentorId_sort` ON `audio` (`contentType`, `contentId`, `mentorId`, `sort`)");
        // name, sort, isEnabled and updatedAt are required; title and avatar may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_mentor` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `title` TEXT, `avatar` TEXT, `sort` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Index on sort alone, for listing mentors in display order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_mentor_sort` ON `content_mentor` (`sort`)");
        // Separate single-column index on isEnabled; a query filtering on isEnabled and ordering
        // by sort can use only one of these two indexes for the lookup.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_mentor_isEnabled` ON `content_mentor` (`isEnabled`)");
        // One row per (contentType, contentId, mentorId) triple, so a mentor is bound to a given
        // collection at most once. isDefault is stored per binding, and nothing in the schema
        // limits a collection to a single default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_mentor_binding` (`contentType` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `mentorId` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`contentType`, `contentId`, `mentorId`))");
        // Lists every mentor binding of one collection.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_mentor_binding_contentType_contentId` ON `content_mentor_binding` (`contentType`, `contentId`)");
        // Goes the other way, from a mentor to all collections it is bound to.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_mentor_binding_mentorId` ON `content_mentor_binding` (`mentorId`)");
        // Lets a collection's bindings be filtered or ordered by isDefault and then sort without a
        // separate sort step.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_mentor_binding_contentType_contentId_isDefault_sort` ON `content_mentor_binding` (`contentType`, `contentId`, `isDefault`, `sort`)");
        // id uses AUTOINCREMENT, so SQLite never hands out an id twice, even after the highest row
        // is deleted. This matters because sessionId columns in the sample, gap, audio event,
        // report, play record and ritual tables point at sessions by value only. startTimeMillis,
        // userStartTimeMillis, mode, status, the counters and the monitoring and alarm flags are
        // NOT NULL; end times, alarm time and the other columns may stay null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTimeMillis` INTEGER NOT NULL, `endTimeMillis` INTEGER, `durationMinutes` INTEGER NOT NULL, `mode` TEXT NOT NULL, `contentType` INTEGER, `contentId` INTEGER, `contentTitle` TEXT, `mixTrackSnapshotJson` TEXT, `alarmEnabled` INTEGER NOT NULL, `alarmHour24` INTEGER, `alarmMinute` INTEGER, `napMinutes` INTEGER, `endReason` TEXT, `monitoringEnabled` INTEGER NOT NULL, `monitorStartTimeMillis` INTEGER, `monitorEndTimeMillis` INTEGER, `fellAsleepAtMillis` INTEGER, `wakeTriggeredAtMillis` INTEGER, `wakeUpCount` INTEGER NOT NULL, `phoneUsageCount` INTEGER NOT NULL, `noiseEventCount` INTEGER NOT NULL, `motionEventCount` INTEGER NOT NULL, `userStartTimeMillis` INTEGER NOT NULL, `userEndTimeMillis` INTEGER, `status` TEXT NOT NULL, `lastSampleTimeMillis` INTEGER, `lastHeartbeatTimeMillis` INTEGER, `createdAtMillis` INTEGER NOT NULL)");
        // Lets sessions be selected by status and walked in id order, which with AUTOINCREMENT is
        // insertion order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_session_status_id` ON `sleep_session` (`status`, `id`)");
        // Same idea narrowed by mode first, for sessions of one mode in a given status.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_session_mode_status_id` ON `sleep_session` (`mode`, `status`, `id`)");
        // Nearly every metric column is NOT NULL with no DEFAULT, so a report row must be written
        // complete. qualityReasonCode, the summaries other than summary itself, serverReportId and
        // cloudSyncError may be null. Cloud sync state, attempt time and sync time live on the
        // same row as the metrics.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `score` INTEGER NOT NULL, `mode` TEXT NOT NULL, `reportLevel` TEXT NOT NULL, `qualityGrade` TEXT NOT NULL, `qualityReasonCode` TEXT, `scoreAvailable` INTEGER NOT NULL, `stableMetricAvailable` INTEGER NOT NULL, `includeInTrends` INTEGER NOT NULL, `summary` TEXT NOT NULL, `fellAsleepAtMillis` INTEGER NOT NULL, `wokeUpAtMillis` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `recordDurationMinutes` INTEGER NOT NULL, `fallAsleepMinutes` INTEGER NOT NULL, `sleepEfficiency` INTEGER NOT NULL, `deepMinutes` INTEGER NOT NULL, `lightMinutes` INTEGER NOT NULL, `awakeMinutes` INTEGER NOT NULL, `compareText` TEXT, `phoneTurnSummary` TEXT, `noiseSummary` TEXT, `playRecordSummary` TEXT, `healthSummary` TEXT, `avgNoiseDb` INTEGER NOT NULL, `maxNoiseDb` INTEGER NOT NULL, `phoneUsageCount` INTEGER NOT NULL, `signalCoveragePercent` INTEGER NOT NULL, `stableAssessmentCoveragePercent` INTEGER NOT NULL, `sleepOnsetDetected` INTEGER NOT NULL, `unknownMinutes` INTEGER NOT NULL, `validSignalMinutes` INTEGER NOT NULL, `bedCoupledMinutes` INTEGER NOT NULL, `maxSignalGapMinutes` INTEGER NOT NULL, `algorithmVersion` TEXT NOT NULL, `reportSchemaVersion` INTEGER NOT NULL, `timezone` TEXT NOT NULL, `localSleepDate` TEXT NOT NULL, `cloudSyncState` TEXT NOT NULL, `serverReportId` INTEGER, `cloudSyncAttemptAtMillis` INTEGER NOT NULL, `cloudSyncedAtMillis` INTEGER NOT NULL, `cloudSyncError` TEXT, `createdAtMillis` INTEGER NOT NULL)");
        // UNIQUE on sessionId means at most one report per session. A second insert for the same
        // sessionId raises a constraint conflict, handled by whatever conflict strategy the
        // writing statement uses.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sleep_report_sessionId` ON `sleep_report` (`sessionId`)");
        // Orders reports by wokeUpAtMillis with createdAtMillis as tie-break, for time-ordered
        // listing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_report_wokeUpAtMillis_createdAtMillis` ON `sleep_report` (`wokeUpAtMillis`, `createdAtMillis`)");
        // Serves picking reports for a localSleepDate together with the includeInTrends flag.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_report_localSleepDate_includeInTrends` ON `sleep_report` (`localSleepDate`, `includeInTrends`)");
        // One row per monitoring sample of a session. note is the only nullable column, so stage,
        // noise, phone, audio and motion values must be filled on every sample.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_monitor_sample` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `sampleTimeMillis` INTEGER NOT NULL, `elapsedMinutes` INTEGER NOT NULL, `stage` TEXT NOT NULL, `noiseLevel` TEXT NOT NULL, `noiseDb` INTEGER NOT NULL, `phoneUsed` INTEGER NOT NULL, `isPlayingAudio` INTEGER NOT NULL, `motionLevel` INTEGER NOT NULL, `note` TEXT)");
        // Reads one session's samples in time order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_monitor_sample_sessionId_sampleTimeMillis` ON `sleep_monitor_sample` (`sessionId`, `sampleTimeMillis`)");
        // Finds one session's samples by phoneUsed value without scanning the rest of that
        // session.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_monitor_sample_sessionId_phoneUsed` ON `sleep_monitor_sample` (`sessionId`, `phoneUsed`)");
        // endTimeMillis is nullable, so a gap row can exist with only its start recorded.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_monitor_gap` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `startTimeMillis` INTEGER NOT NULL, `endTimeMillis` INTEGER, `reason` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL)");
        // Reads one session's gaps ordered by start time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_monitor_gap_sessionId_startTimeMillis` ON `sleep_monitor_gap` (`sessionId`, `startTimeMillis`)");
        // endTimeMillis comes before startTimeMillis so one session's gaps with a null or given
        // end can be found and then ordered by start. SQLite places nulls first in an ascending
        // index, so open-ended gaps come first.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_monitor_gap_sessionId_endTimeMillis_startTimeMillis` ON `sleep_monitor_gap` (`sessionId`, `endTimeMillis`, `startTimeMillis`)");
        // Keyed by an INTEGER `key` without AUTOINCREMENT and with no other index. Only
        // lastActiveTimeMillis and the monitoringActive, playbackActive, audioMonitoringEnabled
        // and alarmEnabled columns are required besides the key; activeSessionId and all display
        // fields may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_session_runtime` (`key` INTEGER NOT NULL, `activeSessionId` INTEGER, `sessionStartTimeMillis` INTEGER, `lastActiveTimeMillis` INTEGER NOT NULL, `monitoringActive` INTEGER NOT NULL, `playbackActive` INTEGER NOT NULL, `audioMonitoringEnabled` INTEGER NOT NULL, `mode` TEXT, `alarmEnabled` INTEGER NOT NULL, `alarmHour24` INTEGER, `alarmMinute` INTEGER, `napMinutes` INTEGER, `recommendTargetType` INTEGER, `recommendContentId` INTEGER, `assistantKind` TEXT, `title` TEXT, `subtitle` TEXT, `cover` TEXT, `coverResourceType` TEXT, `coverResourceId` INTEGER, `coverVersion` INTEGER, `audioUrl` TEXT, `mixTrackSnapshotJson` TEXT, PRIMARY KEY(`key`))");
        // endTimeMillis, peakLevelDb, confidence and clipDurationMs are NOT NULL, so an event row
        // carries its full time span when inserted. clipFilePath and note may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_audio_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `startTimeMillis` INTEGER NOT NULL, `endTimeMillis` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `peakLevelDb` INTEGER NOT NULL, `confidence` INTEGER NOT NULL, `clipFilePath` TEXT, `clipDurationMs` INTEGER NOT NULL, `note` TEXT)");
        // Single-column index on sessionId. The next index starts with the same column and can
        // serve the same lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_audio_event_sessionId` ON `sleep_audio_event` (`sessionId`)");
        // Narrows one session's events to a given eventType.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_audio_event_sessionId_eventType` ON `sleep_audio_event` (`sessionId`, `eventType`)");
        // Indexed on its own, independent of session, for time-range scans across all sessions.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_audio_event_startTimeMillis` ON `sleep_audio_event` (`startTimeMillis`)");
        // Per-session playback entries with up to three icon, colour, name and sound id/volume
        // slots, all nullable. sessionId, itemKey, targetType, title, firstStartMillis,
        // lastSeenMillis, totalPlayMs, playCount and both timestamps are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_session_play_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `itemKey` TEXT NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER, `contentType` INTEGER, `title` TEXT NOT NULL, `subtitle` TEXT, `cover` TEXT, `brief` TEXT, `mixKey` TEXT, `iconCode1` TEXT, `iconCode2` TEXT, `iconCode3` TEXT, `colorHex1` TEXT, `colorHex2` TEXT, `colorHex3` TEXT, `soundName1` TEXT, `soundName2` TEXT, `soundName3` TEXT, `sound1Id` INTEGER, `sound1Volume` INTEGER, `sound2Id` INTEGER, `sound2Volume` INTEGER, `sound3Id` INTEGER, `sound3Volume` INTEGER, `durationSec` INTEGER, `lastProgressSec` INTEGER, `firstStartMillis` INTEGER NOT NULL, `lastSeenMillis` INTEGER NOT NULL, `activeStartMillis` INTEGER, `totalPlayMs` INTEGER NOT NULL, `playCount` INTEGER NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)");
        // UNIQUE (sessionId, itemKey) means an item appears once per session. A second insert with
        // the same itemKey in that session conflicts instead of adding another row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sleep_session_play_record_sessionId_itemKey` ON `sleep_session_play_record` (`sessionId`, `itemKey`)");
        // Lists a session's played items in the order they first started.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_session_play_record_sessionId_firstStartMillis` ON `sleep_session_play_record` (`sessionId`, `firstStartMillis`)");
        // Lists a session's played items by when they were last seen.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_session_play_record_sessionId_lastSeenMillis` ON `sleep_session_play_record` (`sessionId`, `lastSeenMillis`)");
        // sessionId is nullable, so ritual steps can be stored without a session. runId is
        // required text and groups the steps of one run; stepIndex orders them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_ritual_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runId` TEXT NOT NULL, `sessionId` INTEGER, `stepIndex` INTEGER NOT NULL, `code` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `plannedDurationSeconds` INTEGER NOT NULL, `startedAtMillis` INTEGER NOT NULL, `endedAtMillis` INTEGER, `elapsedSeconds` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL)");
        // Index on runId alone. The unique (runId, stepIndex) index below starts with the same
        // column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_ritual_record_runId` ON `sleep_ritual_record` (`runId`)");
        // Finds ritual rows attached to a session; rows with a null sessionId are indexed too.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_ritual_record_sessionId` ON `sleep_ritual_record` (`sessionId`)");
        // UNIQUE (runId, stepIndex) means each step index appears once per run. Writing the same
        // step again conflicts rather than duplicating it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sleep_ritual_record_runId_stepIndex` ON `sleep_ritual_record` (`runId`, `stepIndex`)");
        // Reads a session's ritual steps in stepIndex order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sleep_ritual_record_sessionId_stepIndex` ON `sleep_ritual_record` (`sessionId`, `stepIndex`)");
        // Keyed per user by (userId, targetType, targetId), so cached favorites of different users
        // never overwrite each other. favorited and updatedAt are required INTEGERs; the display
        // fields may all be null. No secondary index exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_cache` (`userId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `contentType` INTEGER, `favorited` INTEGER NOT NULL, `favoriteId` INTEGER, `title` TEXT, `brief` TEXT, `cover` TEXT, `durationSec` INTEGER, `backgroundColor` TEXT, `iconCode1` TEXT, `iconCode2` TEXT, `iconCode3` TEXT, `soundName1` TEXT, `soundName2` TEXT, `soundName3` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `targetType`, `targetId`))");
        // One cursor per (userId, targetTypeKey), holding a cursorTime and cursorId pair and
        // lastSyncAt. All five columns are NOT NULL, so a cursor row always carries a complete
        // position.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_sync_cursor` (`userId` INTEGER NOT NULL, `targetTypeKey` INTEGER NOT NULL, `cursorTime` INTEGER NOT NULL, `cursorId` INTEGER NOT NULL, `lastSyncAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `targetTypeKey`))");
        // Per-user history keyed by (userId, historyId). sortTime and updatedAt are the only
        // required non-key columns besides targetType. lastPlayTime is stored as TEXT, while
        // sortTime is an INTEGER that the index below orders by.
        db.execSQL("CREATE TABLE IF NOT EXISTS `play_history_cache` (`userId` INTEGER NOT NULL, `historyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER, `contentType` INTEGER, `title` TEXT, `cover` TEXT, `brief` TEXT, `durationSec` INTEGER, `lastProgressSec` INTEGER, `playCount` INTEGER, `lastPlayTime` TEXT, `mixKey` TEXT, `backgroundColor` TEXT, `iconCode1` TEXT, `iconCode2` TEXT, `iconCode3` TEXT, `soundName1` TEXT, `soundName2` TEXT, `soundName3` TEXT, `sound1Id` INTEGER, `sound1Volume` INTEGER, `sound2Id` INTEGER, `sound2Volume` INTEGER, `sound3Id` INTEGER, `sound3Volume` INTEGER, `sortTime` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `historyId`))");
        // Reads one user's history ordered by sortTime with historyId as tie-break.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_history_cache_userId_sortTime_historyId` ON `play_history_cache` (`userId`, `sortTime`, `historyId`)");
        // Narrows one user's history to a target type.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_history_cache_userId_targetType` ON `play_history_cache` (`userId`, `targetType`)");
        // Keyed by (userId, playlistId) with no other index. createTime and updateTime are TEXT,
        // while updatedAt is a required INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_cache` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT, `cover` TEXT, `coverResourceType` TEXT, `coverResourceId` INTEGER, `coverVersion` INTEGER, `sort` INTEGER, `itemCount` INTEGER, `createTime` TEXT, `updateTime` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`))");
        // Four-column key (userId, playlistId, itemId, itemType), so the same itemId can appear in
        // one playlist under different item types. Playlist name, cover fields and item count are
        // repeated on every item row, so a playlist's header can be read from any of its items.
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_detail_cache` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL, `contentId` INTEGER, `contentType` INTEGER, `title` TEXT, `cover` TEXT, `coverResourceType` TEXT, `coverResourceId` INTEGER, `coverVersion` INTEGER, `brief` TEXT, `durationSec` INTEGER, `sort` INTEGER, `backgroundColor` TEXT, `iconCode1` TEXT, `iconCode2` TEXT, `iconCode3` TEXT, `playlistName` TEXT, `playlistCover` TEXT, `playlistCoverResourceType` TEXT, `playlistCoverResourceId` INTEGER, `playlistCoverVersion` INTEGER, `playlistItemCount` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, `itemId`, `itemType`))");
        // One row per (resourceType, resourceId, playType). cacheKey, isPreview, canCache,
        // expiresAtMs, requiresVip, authorizedUserId, authorizedAtMs and lastUsedAtMs are
        // required. Each row therefore always has an absolute expiry time and a last-use time for
        // the indexes below to range over.
        db.execSQL("CREATE TABLE IF NOT EXISTS `play_resource_auth` (`resourceType` TEXT NOT NULL, `resourceId` INTEGER NOT NULL, `playType` TEXT NOT NULL, `isPreview` INTEGER NOT NULL, `trialSeconds` INTEGER, `durationSec` INTEGER, `totalDurationSec` INTEGER, `version` INTEGER, `cacheKey` TEXT NOT NULL, `cachePolicy` TEXT, `canCache` INTEGER NOT NULL, `playUrl` TEXT, `expiresInSec` INTEGER, `expiresAtMs` INTEGER NOT NULL, `requiresVip` INTEGER NOT NULL, `grantedBy` TEXT, `bgmSoundId` INTEGER, `bgmVolume` INTEGER, `authorizedUserId` INTEGER NOT NULL, `authorizedAtMs` INTEGER NOT NULL, `lastUsedAtMs` INTEGER NOT NULL, PRIMARY KEY(`resourceType`, `resourceId`, `playType`))");
        // Finds authorizations by cacheKey, which is not part of the key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_resource_auth_cacheKey` ON `play_resource_auth` (`cacheKey`)");
        // Supports range scans by expiry time, for example selecting rows with expiresAtMs below a
        // given instant.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_resource_auth_expiresAtMs` ON `play_resource_auth` (`expiresAtMs`)");
        // Selects every authorization recorded for one user.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_resource_auth_authorizedUserId` ON `play_resource_auth` (`authorizedUserId`)");
        // Orders authorizations by last use across all resources.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_resource_auth_lastUsedAtMs` ON `play_resource_auth` (`lastUsedAtMs`)");
        // Leads with resourceType and resourceId, so all play types of one resource can be read
        // ordered by lastUsedAtMs.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_play_resource_auth_resourceType_resourceId_lastUsedAtMs` ON `play_resource_auth` (`resourceType`, `resourceId`, `lastUsedAtMs`)");
        // Keyed by (mediaType, cacheKey). fileName, sizeBytes, lastUsedAtMs and createdAtMs are
        // required, while resourceType, resourceId and playType may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_cache` (`mediaType` TEXT NOT NULL, `cacheKey` TEXT NOT NULL, `fileName` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `lastUsedAtMs` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `resourceType` TEXT, `resourceId` INTEGER, `playType` TEXT, PRIMARY KEY(`mediaType`, `cacheKey`))");
        // Walks one media type's entries ordered by lastUsedAtMs, oldest use first in ascending
        // order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_cache_mediaType_lastUsedAtMs` ON `media_cache` (`mediaType`, `lastUsedAtMs`)");
        // Finds a media type's entries for one resource and play type, matching the key columns of
        // play_resource_auth.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_cache_mediaType_resourceType_resourceId_playType` ON `media_cache` (`mediaType`, `resourceType`, `resourceId`, `playType`)");
        // Finds an entry from its file name, which is not part of the key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_cache_fileName` ON `media_cache` (`fileName`)");
        // Room's own bookkeeping table, created alongside the app tables so the identity hash is
        // stored in the same file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the single row with id 42. INSERT OR REPLACE lets
        // this statement run again after a destructive rebuild without a duplicate-key failure.
        // The string must equal the first hash given to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0dfbcb695a9aad5cfc1a344757c37e26')");
      }

      // Used by a destructive migration: it drops every one of the 25 app tables, and SQLite
      // removes their indexes with them. room_master_table is left alone; createAllTables later
      // replaces its row. App callbacks hear onDestructiveMigration only after every drop has run.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `category`");
        db.execSQL("DROP TABLE IF EXISTS `sound`");
        db.execSQL("DROP TABLE IF EXISTS `sound_category_ref`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_background_sound`");
        db.execSQL("DROP TABLE IF EXISTS `data_version`");
        db.execSQL("DROP TABLE IF EXISTS `combination_sound`");
        db.execSQL("DROP TABLE IF EXISTS `content_collection`");
        db.execSQL("DROP TABLE IF EXISTS `audio`");
        db.execSQL("DROP TABLE IF EXISTS `content_mentor`");
        db.execSQL("DROP TABLE IF EXISTS `content_mentor_binding`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_session`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_report`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_monitor_sample`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_monitor_gap`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_session_runtime`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_audio_event`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_session_play_record`");
        db.execSQL("DROP TABLE IF EXISTS `sleep_ritual_record`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_cache`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_sync_cursor`");
        db.execSQL("DROP TABLE IF EXISTS `play_history_cache`");
        db.execSQL("DROP TABLE IF EXISTS `playlist_cache`");
        db.execSQL("DROP TABLE IF EXISTS `playlist_detail_cache`");
        db.execSQL("DROP TABLE IF EXISTS `play_resource_auth`");
        db.execSQL("DROP TABLE IF EXISTS `media_cache`");
        // Reads the callback list once into a local, so the null check and the loop see the same
        // reference.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each registered callback is told in list order; an exception from one stops the rest
            // from being called.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper calls this for a new file after the tables and identity hash are in place.
      // It only forwards to the app callbacks, which therefore see the full schema.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Same single-read pattern as in dropAllTables; the callback list may be null when none
        // were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Forwards creation to each app callback in registration order.
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every successful open, after creation or migration checks. The two framework steps
      // come before the app callbacks.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open handle in RoomDatabase's field before anything else, so tracker setup
        // and the callbacks below run against this connection.
        mDatabase = db;
        // Sets up change tracking on this connection. It runs before the app callbacks, so
        // tracking is already in place when they execute.
        internalInitInvalidationTracker(db);
        // Single read of the callback list, as in the other hooks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each app callback receives the same open handle just stored in mDatabase.
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration step. It removes FTS content-sync triggers so migrations can
      // alter tables. Every table here is a plain CREATE TABLE and the tracker's shadow-table map
      // is empty.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing runs after migrations here; with no FTS tables there are no sync triggers to put
      // back.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the 25 tables in a fixed order. For each one it builds the expected TableInfo,
      // reads the live definition with TableInfo.read and compares the two. The first mismatch
      // returns at once with an Expected/Found dump, so later tables are not checked.
      // RoomOpenHelper runs this after migrations and whenever the stored hash does not confirm
      // the schema, and it refuses to finish opening when the result is false.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, type affinity, NOT NULL flag, position within the primary key
        // (0 when not part of it), default value text and origin. The map's initial size of 5
        // equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table in this schema declares a foreign key, which is why every foreign-key set is
        // empty. It is also why clearAllTables can delete tables in any order.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        // Index arguments are name, unique flag, column list and per-column sort order. The live
        // index must agree on uniqueness, columns and order.
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
        _indicesCategory.add(new TableInfo.Index("index_category_moduleId", false, Arrays.asList("moduleId"), Arrays.asList("ASC")));
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(db, "category");
        // TableInfo.equals compares columns, foreign keys and indexes. One changed NOT NULL flag,
        // key position, expected default or index column is enough to fail.
        if (!_infoCategory.equals(_existingCategory)) {
          // The message names the table and its entity class, then prints both definitions. Those
          // two dumps are what to compare when a migration leaves a table in the wrong shape.
          return new RoomOpenHelper.ValidationResult(false, "category(com.jalvirix.rumian.core.database.entity.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Capacity 11 matches the eleven sound columns below.
        final HashMap<String, TableInfo.Column> _columnsSound = new HashMap<String, TableInfo.Column>(11);
        // Only id has a nonzero key position (1), matching PRIMARY KEY(`id`) in the CREATE TABLE
        // text.
        _columnsSound.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("iconCode", new TableInfo.Column("iconCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default strings here must match the DEFAULT clauses in the CREATE TABLE text. For
        // example, if a migration added durationSec without DEFAULT 0, the live column would read
        // back with no default while this expects "0", and validation would fail.
        _columnsSound.put("accessType", new TableInfo.Column("accessType", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("version", new TableInfo.Column("version", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSound.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSound = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSound = new HashSet<TableInfo.Index>(2);
        // Both sound indexes are expected non-unique with all columns ascending, matching the
        // plain CREATE INDEX statements.
        _indicesSound.add(new TableInfo.Index("index_sound_categoryId_isEnabled_sort_id", false, Arrays.asList("categoryId", "isEnabled", "sort", "id"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesSound.add(new TableInfo.Index("index_sound_accessType_isEnabled", false, Arrays.asList("accessType", "isEnabled"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSound = new TableInfo("sound", _columnsSound, _foreignKeysSound, _indicesSound);
        final TableInfo _existingSound = TableInfo.read(db, "sound");
        if (!_infoSound.equals(_existingSound)) {
          return new RoomOpenHelper.ValidationResult(false, "sound(com.jalvirix.rumian.core.database.entity.SoundEntity).\n"
                  + " Expected:\n" + _infoSound + "\n"
                  + " Found:\n" + _existingSound);
        }
        // First table with a composite key. soundId takes position 1 and categoryId position 2, in
        // the same order as PRIMARY KEY(`soundId`, `categoryId`).
        final HashMap<String, TableInfo.Column> _columnsSoundCategoryRef = new HashMap<String, TableInfo.Column>(5);
        _columnsSoundCategoryRef.put("soundId", new TableInfo.Column("soundId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoundCategoryRef.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // sort expects default "1", isPrimary "0" and version "1", the same values as the DEFAULT
        // clauses in this table's CREATE TABLE.
        _columnsSoundCategoryRef.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSoundCategoryRef.put("isPrimary", new TableInfo.Column("isPrimary", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSoundCategoryRef.put("version", new TableInfo.Column("version", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundCategoryRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundCategoryRef = new HashSet<TableInfo.Index>(1);
        _indicesSoundCategoryRef.add(new TableInfo.Index("index_sound_category_ref_categoryId_sort_soundId", false, Arrays.asList("categoryId", "sort", "soundId"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSoundCategoryRef = new TableInfo("sound_category_ref", _columnsSoundCategoryRef, _foreignKeysSoundCategoryRef, _indicesSoundCategoryRef);
        final TableInfo _existingSoundCategoryRef = TableInfo.read(db, "sound_category_ref");
        if (!_infoSoundCategoryRef.equals(_existingSoundCategoryRef)) {
          return new RoomOpenHelper.ValidationResult(false, "sound_category_ref(com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity).\n"
                  + " Expected:\n" + _infoSoundCategoryRef + "\n"
                  + " Found:\n" + _existingSoundCategoryRef);
        }
        // Seven columns, all NOT NULL, and one index led by isEnabled, matching the CREATE
        // statements for sleep_background_sound.
        final HashMap<String, TableInfo.Column> _columnsSleepBackgroundSound = new HashMap<String, TableInfo.Column>(7);
        _columnsSleepBackgroundSound.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("soundId", new TableInfo.Column("soundId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepBackgroundSound.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepBackgroundSound = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepBackgroundSound = new HashSet<TableInfo.Index>(1);
        _indicesSleepBackgroundSound.add(new TableInfo.Index("index_sleep_background_sound_isEnabled_sort_id", false, Arrays.asList("isEnabled", "sort", "id"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSleepBackgroundSound = new TableInfo("sleep_background_sound", _columnsSleepBackgroundSound, _foreignKeysSleepBackgroundSound, _indicesSleepBackgroundSound);
        final TableInfo _existingSleepBackgroundSound = TableInfo.read(db, "sleep_background_sound");
        if (!_infoSleepBackgroundSound.equals(_existingSleepBackgroundSound)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_background_sound(com.jalvirix.rumian.core.database.entity.SleepBackgroundSoundEntity).\n"
                  + " Expected:\n" + _infoSleepBackgroundSound + "\n"
                  + " Found:\n" + _existingSleepBackgroundSound);
        }
        // data_version has no CREATE INDEX statement, so its expected index set is empty. The text
        // key tableName takes key position 1.
        final HashMap<String, TableInfo.Column> _columnsDataVersion = new HashMap<String, TableInfo.Column>(3);
        _columnsDataVersion.put("tableName", new TableInfo.Column("tableName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataVersion.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataVersion.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataVersion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataVersion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataVersion = new TableInfo("data_version", _columnsDataVersion, _foreignKeysDataVersion, _indicesDataVersion);
        final TableInfo _existingDataVersion = TableInfo.read(db, "data_version");
        if (!_infoDataVersion.equals(_existingDataVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "data_version(com.jalvirix.rumian.core.database.entity.DataVersionEntity).\n"
                  + " Expected:\n" + _infoDataVersion + "\n"
                  + " Found:\n" + _existingDataVersion);
        }
        // Every column except id is expected with NOT NULL false, matching the nullable columns in
        // the CREATE TABLE. Making any of them NOT NULL in SQL alone would fail validation.
        final HashMap<String, TableInfo.Column> _columnsCombinationSound = new HashMap<String, TableInfo.Column>(14);
        _columnsCombinationSound.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound1Id", new TableInfo.Column("sound1Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound1Volume", new TableInfo.Column("sound1Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound2Id", new TableInfo.Column("sound2Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound2Volume", new TableInfo.Column("sound2Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound3Id", new TableInfo.Column("sound3Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sound3Volume", new TableInfo.Column("sound3Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("accessType", new TableInfo.Column("accessType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinationSound.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCombinationSound = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCombinationSound = new HashSet<TableInfo.Index>(2);
        // Two non-unique indexes, identical in shape to those on the sound table but on
        // combination_sound.
        _indicesCombinationSound.add(new TableInfo.Index("index_combination_sound_categoryId_isEnabled_sort_id", false, Arrays.asList("categoryId", "isEnabled", "sort", "id"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesCombinationSound.add(new TableInfo.Index("index_combination_sound_accessType_isEnabled", false, Arrays.asList("accessType", "isEnabled"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCombinationSound = new TableInfo("combination_sound", _columnsCombinationSound, _foreignKeysCombinationSound, _indicesCombinationSound);
        final TableInfo _existingCombinationSound = TableInfo.read(db, "combination_sound");
        if (!_infoCombinationSound.equals(_existingCombinationSound)) {
          return new RoomOpenHelper.ValidationResult(false, "combination_sound(com.jalvirix.rumian.core.database.entity.CombinationSoundEntity).\n"
                  + " Expected:\n" + _infoCombinationSound + "\n"
                  + " Found:\n" + _existingCombinationSound);
        }
        // Capacity 19 equals the nineteen columns below. id and contentType take key positions 1
        // and 2, and updatedAt is the only other column expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsContentCollection = new HashMap<String, TableInfo.Column>(19);
        _columnsContentCollection.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("cardTag", new TableInfo.Column("cardTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("cardBrief", new TableInfo.Column("cardBrief", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("properties", new TableInfo.Column("properties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("difficulty", new TableInfo.Column("difficulty", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("deviceRequirement", new TableInfo.Column("deviceRequirement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("suitablePeople", new TableInfo.Column("suitablePeople", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("accessType", new TableInfo.Column("accessType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentCollection.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentCollection = new HashSet<TableInfo.Index>(2);
        // The (contentType, id) index is expected even though the same columns form the primary
        // key in the opposite order. Both must be present on the live table.
        _indicesContentCollection.add(new TableInfo.Index("index_content_collection_contentType_categoryId_sort", false, Arrays.asList("contentType", "categoryId", "sort"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesContentCollection.add(new TableInfo.Index("index_content_collection_contentType_id", false, Arrays.asList("contentType", "id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoContentCollection = new TableInfo("content_collection", _columnsContentCollection, _foreignKeysContentCollection, _indicesContentCollection);
        final TableInfo _existingContentCollection = TableInfo.read(db, "content_collection");
        if (!_infoContentCollection.equals(_existingContentCollection)) {
          return new RoomOpenHelper.ValidationResult(false, "content_collection(com.jalvirix.rumian.core.database.entity.ContentCollectionEntity).\n"
                  + " Expected:\n" + _infoContentCollection + "\n"
                  + " Found:\n" + _existingContentCollection);
        }
        // Fifteen audio columns. Only id is part of the key; contentType, contentId, chapterNo,
        // mentorId and updatedAt are also expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAudio = new HashMap<String, TableInfo.Column>(15);
        _columnsAudio.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("chapterNo", new TableInfo.Column("chapterNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("mentorId", new TableInfo.Column("mentorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("isVipOnly", new TableInfo.Column("isVipOnly", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("mentorName", new TableInfo.Column("mentorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("mentorAvatar", new TableInfo.Column("mentorAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudio.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudio = new HashSet<TableInfo.ForeignKey>(0);
        // Four non-unique indexes are expected, each with all columns ascending. Dropping any one
        // in a migration fails validation even though queries would still run.
        final HashSet<TableInfo.Index> _indicesAudio = new HashSet<TableInfo.Index>(4);
        _indicesAudio.add(new TableInfo.Index("index_audio_contentType_contentId", false, Arrays.asList("contentType", "contentId"), Arrays.asList("ASC", "ASC")));
        _indicesAudio.add(new TableInfo.Index("index_audio_contentType_contentId_mentorId", false, Arrays.asList("contentType", "contentId", "mentorId"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesAudio.add(new TableInfo.Index("index_audio_contentType_contentId_mentorId_chapterNo", false, Arrays.asList("contentType", "contentId", "mentorId", "chapterNo"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesAudio.add(new TableInfo.Index("index_audio_contentType_contentId_mentorId_sort", false, Arrays.asList("contentType", "contentId", "mentorId", "sort"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoAudio = new TableInfo("audio", _columnsAudio, _foreignKeysAudio, _indicesAudio);
        final TableInfo _existingAudio = TableInfo.read(db, "audio");
        if (!_infoAudio.equals(_existingAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "audio(com.jalvirix.rumian.core.database.entity.AudioEntity).\n"
                  + " Expected:\n" + _infoAudio + "\n"
                  + " Found:\n" + _existingAudio);
        }
        // Seven columns; title and avatar are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsContentMentor = new HashMap<String, TableInfo.Column>(7);
        _columnsContentMentor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentor.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentMentor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentMentor = new HashSet<TableInfo.Index>(2);
        _indicesContentMentor.add(new TableInfo.Index("index_content_mentor_sort", false, Arrays.asList("sort"), Arrays.asList("ASC")));
        _indicesContentMentor.add(new TableInfo.Index("index_content_mentor_isEnabled", false, Arrays.asList("isEnabled"), Arrays.asList("ASC")));
        final TableInfo _infoContentMentor = new TableInfo("content_mentor", _columnsContentMentor, _foreignKeysContentMentor, _indicesContentMentor);
        final TableInfo _existingContentMentor = TableInfo.read(db, "content_mentor");
        if (!_infoContentMentor.equals(_existingContentMentor)) {
          return new RoomOpenHelper.ValidationResult(false, "content_mentor(com.jalvirix.rumian.core.database.entity.ContentMentorEntity).\n"
                  + " Expected:\n" + _infoContentMentor + "\n"
                  + " Found:\n" + _existingContentMentor);
        }
        // The three key columns take positions 1, 2 and 3 in the order contentType, contentId,
        // mentorId, matching the PRIMARY KEY clause.
        final HashMap<String, TableInfo.Column> _columnsContentMentorBinding = new HashMap<String, TableInfo.Column>(7);
        _columnsContentMentorBinding.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("mentorId", new TableInfo.Column("mentorId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentMentorBinding.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentMentorBinding = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentMentorBinding = new HashSet<TableInfo.Index>(3);
        _indicesContentMentorBinding.add(new TableInfo.Index("index_content_mentor_binding_contentType_contentId", false, Arrays.asList("contentType", "contentId"), Arrays.asList("ASC", "ASC")));
        _indicesContentMentorBinding.add(new TableInfo.Index("index_content_mentor_binding_mentorId", false, Arrays.asList("mentorId"), Arrays.asList("ASC")));
        _indicesContentMentorBinding.add(new TableInfo.Index("index_content_mentor_binding_contentType_contentId_isDefault_sort", false, Arrays.asList("contentType", "contentId", "isDefault", "sort"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoContentMentorBinding = new TableInfo("content_mentor_binding", _columnsContentMentorBinding, _foreignKeysContentMentorBinding, _indicesContentMentorBinding);
        final TableInfo _existingContentMentorBinding = TableInfo.read(db, "content_mentor_binding");
        if (!_infoContentMentorBinding.equals(_existingContentMentorBinding)) {
          return new RoomOpenHelper.ValidationResult(false, "content_mentor_binding(com.jalvirix.rumian.core.database.entity.ContentMentorBindingEntity).\n"
                  + " Expected:\n" + _infoContentMentorBinding + "\n"
                  + " Found:\n" + _existingContentMentorBinding);
        }
        // Capacity 29 equals the sleep_session columns below.
        final HashMap<String, TableInfo.Column> _columnsSleepSession = new HashMap<String, TableInfo.Column>(29);
        // id has key position 1. AUTOINCREMENT is not recorded in TableInfo, so this comparison
        // does not check it; only the CREATE TABLE text enforces it.
        _columnsSleepSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("startTimeMillis", new TableInfo.Column("startTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("endTimeMillis", new TableInfo.Column("endTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("contentType", new TableInfo.Column("contentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("contentId", new TableInfo.Column("contentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("contentTitle", new TableInfo.Column("contentTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("mixTrackSnapshotJson", new TableInfo.Column("mixTrackSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("alarmEnabled", new TableInfo.Column("alarmEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("alarmHour24", new TableInfo.Column("alarmHour24", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("alarmMinute", new TableInfo.Column("alarmMinute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("napMinutes", new TableInfo.Column("napMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("endReason", new TableInfo.Column("endReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("monitoringEnabled", new TableInfo.Column("monitoringEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("monitorStartTimeMillis", new TableInfo.Column("monitorStartTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("monitorEndTimeMillis", new TableInfo.Column("monitorEndTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("fellAsleepAtMillis", new TableInfo.Column("fellAsleepAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("wakeTriggeredAtMillis", new TableInfo.Column("wakeTriggeredAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("wakeUpCount", new TableInfo.Column("wakeUpCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("phoneUsageCount", new TableInfo.Column("phoneUsageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("noiseEventCount", new TableInfo.Column("noiseEventCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("motionEventCount", new TableInfo.Column("motionEventCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("userStartTimeMillis", new TableInfo.Column("userStartTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("userEndTimeMillis", new TableInfo.Column("userEndTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("lastSampleTimeMillis", new TableInfo.Column("lastSampleTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("lastHeartbeatTimeMillis", new TableInfo.Column("lastHeartbeatTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepSession = new HashSet<TableInfo.ForeignKey>(0);
        // Two non-unique indexes, (status, id) and (mode, status, id), as created for this table.
        final HashSet<TableInfo.Index> _indicesSleepSession = new HashSet<TableInfo.Index>(2);
        _indicesSleepSession.add(new TableInfo.Index("index_sleep_session_status_id", false, Arrays.asList("status", "id"), Arrays.asList("ASC", "ASC")));
        _indicesSleepSession.add(new TableInfo.Index("index_sleep_session_mode_status_id", false, Arrays.asList("mode", "status", "id"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSleepSession = new TableInfo("sleep_session", _columnsSleepSession, _foreignKeysSleepSession, _indicesSleepSession);
        final TableInfo _existingSleepSession = TableInfo.read(db, "sleep_session");
        if (!_infoSleepSession.equals(_existingSleepSession)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_session(com.jalvirix.rumian.core.database.entity.SleepSessionEntity).\n"
                  + " Expected:\n" + _infoSleepSession + "\n"
                  + " Found:\n" + _existingSleepSession);
        }
        // Forty-five sleep_report columns, the widest table here. Any column added or removed in a
        // migration must be added or removed here in step.
        final HashMap<String, TableInfo.Column> _columnsSleepReport = new HashMap<String, TableInfo.Column>(45);
        _columnsSleepReport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("reportLevel", new TableInfo.Column("reportLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("qualityGrade", new TableInfo.Column("qualityGrade", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("qualityReasonCode", new TableInfo.Column("qualityReasonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("scoreAvailable", new TableInfo.Column("scoreAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("stableMetricAvailable", new TableInfo.Column("stableMetricAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("includeInTrends", new TableInfo.Column("includeInTrends", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("fellAsleepAtMillis", new TableInfo.Column("fellAsleepAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("wokeUpAtMillis", new TableInfo.Column("wokeUpAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("recordDurationMinutes", new TableInfo.Column("recordDurationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("fallAsleepMinutes", new TableInfo.Column("fallAsleepMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("sleepEfficiency", new TableInfo.Column("sleepEfficiency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("deepMinutes", new TableInfo.Column("deepMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("lightMinutes", new TableInfo.Column("lightMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("awakeMinutes", new TableInfo.Column("awakeMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("compareText", new TableInfo.Column("compareText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("phoneTurnSummary", new TableInfo.Column("phoneTurnSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("noiseSummary", new TableInfo.Column("noiseSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("playRecordSummary", new TableInfo.Column("playRecordSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("healthSummary", new TableInfo.Column("healthSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("avgNoiseDb", new TableInfo.Column("avgNoiseDb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("maxNoiseDb", new TableInfo.Column("maxNoiseDb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("phoneUsageCount", new TableInfo.Column("phoneUsageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("signalCoveragePercent", new TableInfo.Column("signalCoveragePercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("stableAssessmentCoveragePercent", new TableInfo.Column("stableAssessmentCoveragePercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("sleepOnsetDetected", new TableInfo.Column("sleepOnsetDetected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("unknownMinutes", new TableInfo.Column("unknownMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("validSignalMinutes", new TableInfo.Column("validSignalMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("bedCoupledMinutes", new TableInfo.Column("bedCoupledMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("maxSignalGapMinutes", new TableInfo.Column("maxSignalGapMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("algorithmVersion", new TableInfo.Column("algorithmVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("reportSchemaVersion", new TableInfo.Column("reportSchemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("localSleepDate", new TableInfo.Column("localSleepDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("cloudSyncState", new TableInfo.Column("cloudSyncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("serverReportId", new TableInfo.Column("serverReportId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("cloudSyncAttemptAtMillis", new TableInfo.Column("cloudSyncAttemptAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("cloudSyncedAtMillis", new TableInfo.Column("cloudSyncedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("cloudSyncError", new TableInfo.Column("cloudSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepReport.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepReport = new HashSet<TableInfo.Index>(3);
        // The true flag marks this as the unique sessionId index. If a migration recreated it
        // without UNIQUE, validation would fail here even with matching columns.
        _indicesSleepReport.add(new TableInfo.Index("index_sleep_report_sessionId", true, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        _indicesSleepReport.add(new TableInfo.Index("index_sleep_report_wokeUpAtMillis_createdAtMillis", false, Arrays.asList("wokeUpAtMillis", "createdAtMillis"), Arrays.asList("ASC", "ASC")));
        _indicesSleepReport.add(new TableInfo.Index("index_sleep_report_localSleepDate_includeInTrends", false, Arrays.asList("localSleepDate", "includeInTrends"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSleepReport = new TableInfo("sleep_report", _columnsSleepReport, _foreignKeysSleepReport, _indicesSleepReport);
        final TableInfo _existingSleepReport = TableInfo.read(db, "sleep_report");
        if (!_infoSleepReport.equals(_existingSleepReport)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_report(com.jalvirix.rumian.core.database.entity.SleepReportEntity).\n"
                  + " Expected:\n" + _infoSleepReport + "\n"
                  + " Found:\n" + _existingSleepReport);
        }
        // Eleven monitor-sample columns; note is the only one expected nullable.
        final HashMap<String, TableInfo.Column> _columnsSleepMonitorSample = new HashMap<String, TableInfo.Column>(11);
        _columnsSleepMonitorSample.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("sampleTimeMillis", new TableInfo.Column("sampleTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("elapsedMinutes", new TableInfo.Column("elapsedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("stage", new TableInfo.Column("stage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("noiseLevel", new TableInfo.Column("noiseLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("noiseDb", new TableInfo.Column("noiseDb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("phoneUsed", new TableInfo.Column("phoneUsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("isPlayingAudio", new TableInfo.Column("isPlayingAudio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("motionLevel", new TableInfo.Column("motionLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorSample.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepMonitorSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepMonitorSample = new HashSet<TableInfo.Index>(2);
        _indicesSleepMonitorSample.add(new TableInfo.Index("index_sleep_monitor_sample_sessionId_sampleTimeMillis", false, Arrays.asList("sessionId", "sampleTimeMillis"), Arrays.asList("ASC", "ASC")));
        _indicesSleepMonitorSample.add(new TableInfo.Index("index_sleep_monitor_sample_sessionId_phoneUsed", false, Arrays.asList("sessionId", "phoneUsed"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSleepMonitorSample = new TableInfo("sleep_monitor_sample", _columnsSleepMonitorSample, _foreignKeysSleepMonitorSample, _indicesSleepMonitorSample);
        final TableInfo _existingSleepMonitorSample = TableInfo.read(db, "sleep_monitor_sample");
        if (!_infoSleepMonitorSample.equals(_existingSleepMonitorSample)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_monitor_sample(com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity).\n"
                  + " Expected:\n" + _infoSleepMonitorSample + "\n"
                  + " Found:\n" + _existingSleepMonitorSample);
        }
        // Six gap columns; endTimeMillis is the only nullable one, matching the CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsSleepMonitorGap = new HashMap<String, TableInfo.Column>(6);
        _columnsSleepMonitorGap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorGap.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorGap.put("startTimeMillis", new TableInfo.Column("startTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorGap.put("endTimeMillis", new TableInfo.Column("endTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorGap.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepMonitorGap.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepMonitorGap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepMonitorGap = new HashSet<TableInfo.Index>(2);
        _indicesSleepMonitorGap.add(new TableInfo.Index("index_sleep_monitor_gap_sessionId_startTimeMillis", false, Arrays.asList("sessionId", "startTimeMillis"), Arrays.asList("ASC", "ASC")));
        _indicesSleepMonitorGap.add(new TableInfo.Index("index_sleep_monitor_gap_sessionId_endTimeMillis_startTimeMillis", false, Arrays.asList("sessionId", "endTimeMillis", "startTimeMillis"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSleepMonitorGap = new TableInfo("sleep_monitor_gap", _columnsSleepMonitorGap, _foreignKeysSleepMonitorGap, _indicesSleepMonitorGap);
        final TableInfo _existingSleepMonitorGap = TableInfo.read(db, "sleep_monitor_gap");
        if (!_infoSleepMonitorGap.equals(_existingSleepMonitorGap)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_monitor_gap(com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity).\n"
                  + " Expected:\n" + _infoSleepMonitorGap + "\n"
                  + " Found:\n" + _existingSleepMonitorGap);
        }
        // Twenty-three runtime columns and no indexes. Only `key` carries a key position.
        final HashMap<String, TableInfo.Column> _columnsSleepSessionRuntime = new HashMap<String, TableInfo.Column>(23);
        _columnsSleepSessionRuntime.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("activeSessionId", new TableInfo.Column("activeSessionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("sessionStartTimeMillis", new TableInfo.Column("sessionStartTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("lastActiveTimeMillis", new TableInfo.Column("lastActiveTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("monitoringActive", new TableInfo.Column("monitoringActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("playbackActive", new TableInfo.Column("playbackActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("audioMonitoringEnabled", new TableInfo.Column("audioMonitoringEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("alarmEnabled", new TableInfo.Column("alarmEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("alarmHour24", new TableInfo.Column("alarmHour24", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("alarmMinute", new TableInfo.Column("alarmMinute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("napMinutes", new TableInfo.Column("napMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("recommendTargetType", new TableInfo.Column("recommendTargetType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("recommendContentId", new TableInfo.Column("recommendContentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("assistantKind", new TableInfo.Column("assistantKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("coverResourceType", new TableInfo.Column("coverResourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("coverResourceId", new TableInfo.Column("coverResourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("coverVersion", new TableInfo.Column("coverVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionRuntime.put("mixTrackSnapshotJson", new TableInfo.Column("mixTrackSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepSessionRuntime = new HashSet<TableInfo.ForeignKey>(0);
        // Empty index set: sleep_session_runtime has no CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesSleepSessionRuntime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepSessionRuntime = new TableInfo("sleep_session_runtime", _columnsSleepSessionRuntime, _foreignKeysSleepSessionRuntime, _indicesSleepSessionRuntime);
        final TableInfo _existingSleepSessionRuntime = TableInfo.read(db, "sleep_session_runtime");
        if (!_infoSleepSessionRuntime.equals(_existingSleepSessionRuntime)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_session_runtime(com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity).\n"
                  + " Expected:\n" + _infoSleepSessionRuntime + "\n"
                  + " Found:\n" + _existingSleepSessionRuntime);
        }
        // Ten audio-event columns; clipFilePath and note are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsSleepAudioEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsSleepAudioEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("startTimeMillis", new TableInfo.Column("startTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("endTimeMillis", new TableInfo.Column("endTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("peakLevelDb", new TableInfo.Column("peakLevelDb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("confidence", new TableInfo.Column("confidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("clipFilePath", new TableInfo.Column("clipFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("clipDurationMs", new TableInfo.Column("clipDurationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepAudioEvent.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepAudioEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepAudioEvent = new HashSet<TableInfo.Index>(3);
        _indicesSleepAudioEvent.add(new TableInfo.Index("index_sleep_audio_event_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        _indicesSleepAudioEvent.add(new TableInfo.Index("index_sleep_audio_event_sessionId_eventType", false, Arrays.asList("sessionId", "eventType"), Arrays.asList("ASC", "ASC")));
        _indicesSleepAudioEvent.add(new TableInfo.Index("index_sleep_audio_event_startTimeMillis", false, Arrays.asList("startTimeMillis"), Arrays.asList("ASC")));
        final TableInfo _infoSleepAudioEvent = new TableInfo("sleep_audio_event", _columnsSleepAudioEvent, _foreignKeysSleepAudioEvent, _indicesSleepAudioEvent);
        final TableInfo _existingSleepAudioEvent = TableInfo.read(db, "sleep_audio_event");
        if (!_infoSleepAudioEvent.equals(_existingSleepAudioEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_audio_event(com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity).\n"
                  + " Expected:\n" + _infoSleepAudioEvent + "\n"
                  + " Found:\n" + _existingSleepAudioEvent);
        }
        // Capacity 35 equals the play-record columns below.
        final HashMap<String, TableInfo.Column> _columnsSleepSessionPlayRecord = new HashMap<String, TableInfo.Column>(35);
        _columnsSleepSessionPlayRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("targetId", new TableInfo.Column("targetId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("contentType", new TableInfo.Column("contentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("mixKey", new TableInfo.Column("mixKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("iconCode1", new TableInfo.Column("iconCode1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("iconCode2", new TableInfo.Column("iconCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("iconCode3", new TableInfo.Column("iconCode3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("colorHex1", new TableInfo.Column("colorHex1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("colorHex2", new TableInfo.Column("colorHex2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("colorHex3", new TableInfo.Column("colorHex3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("soundName1", new TableInfo.Column("soundName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("soundName2", new TableInfo.Column("soundName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("soundName3", new TableInfo.Column("soundName3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound1Id", new TableInfo.Column("sound1Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound1Volume", new TableInfo.Column("sound1Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound2Id", new TableInfo.Column("sound2Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound2Volume", new TableInfo.Column("sound2Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound3Id", new TableInfo.Column("sound3Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("sound3Volume", new TableInfo.Column("sound3Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("lastProgressSec", new TableInfo.Column("lastProgressSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("firstStartMillis", new TableInfo.Column("firstStartMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("lastSeenMillis", new TableInfo.Column("lastSeenMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("activeStartMillis", new TableInfo.Column("activeStartMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("totalPlayMs", new TableInfo.Column("totalPlayMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSessionPlayRecord.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepSessionPlayRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepSessionPlayRecord = new HashSet<TableInfo.Index>(3);
        // Expected unique, matching CREATE UNIQUE INDEX on (sessionId, itemKey). The other two
        // play-record indexes are non-unique.
        _indicesSleepSessionPlayRecord.add(new TableInfo.Index("index_sleep_session_play_record_sessionId_itemKey", true, Arrays.asList("sessionId", "itemKey"), Arrays.asList("ASC", "ASC")));
        _indicesSleepSessionPlayRecord.add(new TableInfo.Index("index_sleep_session_play_record_sessionId_firstStartMillis", false, Arrays.asList("sessionId", "firstStartMillis"), Arrays.asList("ASC", "ASC")));
        _indicesSleepSessionPlayRecord.add(new TableInfo.Index("index_sleep_session_play_record_sessionId_lastSeenMillis", false, Arrays.asList("sessionId", "lastSeenMillis"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSleepSessionPlayRecord = new TableInfo("sleep_session_play_record", _columnsSleepSessionPlayRecord, _foreignKeysSleepSessionPlayRecord, _indicesSleepSessionPlayRecord);
        final TableInfo _existingSleepSessionPlayRecord = TableInfo.read(db, "sleep_session_play_record");
        if (!_infoSleepSessionPlayRecord.equals(_existingSleepSessionPlayRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_session_play_record(com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity).\n"
                  + " Expected:\n" + _infoSleepSessionPlayRecord + "\n"
                  + " Found:\n" + _existingSleepSessionPlayRecord);
        }
        // Fourteen ritual-record columns; sessionId and endedAtMillis are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsSleepRitualRecord = new HashMap<String, TableInfo.Column>(14);
        _columnsSleepRitualRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("runId", new TableInfo.Column("runId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("stepIndex", new TableInfo.Column("stepIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("plannedDurationSeconds", new TableInfo.Column("plannedDurationSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("startedAtMillis", new TableInfo.Column("startedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("endedAtMillis", new TableInfo.Column("endedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("elapsedSeconds", new TableInfo.Column("elapsedSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRitualRecord.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepRitualRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepRitualRecord = new HashSet<TableInfo.Index>(4);
        _indicesSleepRitualRecord.add(new TableInfo.Index("index_sleep_ritual_record_runId", false, Arrays.asList("runId"), Arrays.asList("ASC")));
        _indicesSleepRitualRecord.add(new TableInfo.Index("index_sleep_ritual_record_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        // The only unique index of this table; the other three ritual-record indexes are expected
        // non-unique.
        _indicesSleepRitualRecord.add(new TableInfo.Index("index_sleep_ritual_record_runId_stepIndex", true, Arrays.asList("runId", "stepIndex"), Arrays.asList("ASC", "ASC")));
        _indicesSleepRitualRecord.add(new TableInfo.Index("index_sleep_ritual_record_sessionId_stepIndex", false, Arrays.asList("sessionId", "stepIndex"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSleepRitualRecord = new TableInfo("sleep_ritual_record", _columnsSleepRitualRecord, _foreignKeysSleepRitualRecord, _indicesSleepRitualRecord);
        final TableInfo _existingSleepRitualRecord = TableInfo.read(db, "sleep_ritual_record");
        if (!_infoSleepRitualRecord.equals(_existingSleepRitualRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "sleep_ritual_record(com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity).\n"
                  + " Expected:\n" + _infoSleepRitualRecord + "\n"
                  + " Found:\n" + _existingSleepRitualRecord);
        }
        // Eighteen favorite_cache columns. userId, targetType and targetId take key positions 1 to
        // 3.
        final HashMap<String, TableInfo.Column> _columnsFavoriteCache = new HashMap<String, TableInfo.Column>(18);
        _columnsFavoriteCache.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("contentType", new TableInfo.Column("contentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("favorited", new TableInfo.Column("favorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("favoriteId", new TableInfo.Column("favoriteId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("iconCode1", new TableInfo.Column("iconCode1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("iconCode2", new TableInfo.Column("iconCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("iconCode3", new TableInfo.Column("iconCode3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("soundName1", new TableInfo.Column("soundName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("soundName2", new TableInfo.Column("soundName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("soundName3", new TableInfo.Column("soundName3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteCache = new HashSet<TableInfo.ForeignKey>(0);
        // favorite_cache has no CREATE INDEX statement, so no index is expected; the composite key
        // is its only lookup path.
        final HashSet<TableInfo.Index> _indicesFavoriteCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteCache = new TableInfo("favorite_cache", _columnsFavoriteCache, _foreignKeysFavoriteCache, _indicesFavoriteCache);
        final TableInfo _existingFavoriteCache = TableInfo.read(db, "favorite_cache");
        if (!_infoFavoriteCache.equals(_existingFavoriteCache)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite_cache(com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity).\n"
                  + " Expected:\n" + _infoFavoriteCache + "\n"
                  + " Found:\n" + _existingFavoriteCache);
        }
        // Two key columns, userId at position 1 and targetTypeKey at position 2, plus three
        // required INTEGERs.
        final HashMap<String, TableInfo.Column> _columnsFavoriteSyncCursor = new HashMap<String, TableInfo.Column>(5);
        _columnsFavoriteSyncCursor.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteSyncCursor.put("targetTypeKey", new TableInfo.Column("targetTypeKey", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteSyncCursor.put("cursorTime", new TableInfo.Column("cursorTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteSyncCursor.put("cursorId", new TableInfo.Column("cursorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoriteSyncCursor.put("lastSyncAt", new TableInfo.Column("lastSyncAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteSyncCursor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteSyncCursor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteSyncCursor = new TableInfo("favorite_sync_cursor", _columnsFavoriteSyncCursor, _foreignKeysFavoriteSyncCursor, _indicesFavoriteSyncCursor);
        final TableInfo _existingFavoriteSyncCursor = TableInfo.read(db, "favorite_sync_cursor");
        if (!_infoFavoriteSyncCursor.equals(_existingFavoriteSyncCursor)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite_sync_cursor(com.jalvirix.rumian.core.database.entity.FavoriteSyncCursorEntity).\n"
                  + " Expected:\n" + _infoFavoriteSyncCursor + "\n"
                  + " Found:\n" + _existingFavoriteSyncCursor);
        }
        // Twenty-eight history columns. userId and historyId form the key, and sortTime and
        // updatedAt are the required non-key INTEGERs besides targetType.
        final HashMap<String, TableInfo.Column> _columnsPlayHistoryCache = new HashMap<String, TableInfo.Column>(28);
        _columnsPlayHistoryCache.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("targetId", new TableInfo.Column("targetId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("contentType", new TableInfo.Column("contentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("lastProgressSec", new TableInfo.Column("lastProgressSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("playCount", new TableInfo.Column("playCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("lastPlayTime", new TableInfo.Column("lastPlayTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("mixKey", new TableInfo.Column("mixKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("iconCode1", new TableInfo.Column("iconCode1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("iconCode2", new TableInfo.Column("iconCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("iconCode3", new TableInfo.Column("iconCode3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("soundName1", new TableInfo.Column("soundName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("soundName2", new TableInfo.Column("soundName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("soundName3", new TableInfo.Column("soundName3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound1Id", new TableInfo.Column("sound1Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound1Volume", new TableInfo.Column("sound1Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound2Id", new TableInfo.Column("sound2Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound2Volume", new TableInfo.Column("sound2Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound3Id", new TableInfo.Column("sound3Id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sound3Volume", new TableInfo.Column("sound3Volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("sortTime", new TableInfo.Column("sortTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayHistoryCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayHistoryCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayHistoryCache = new HashSet<TableInfo.Index>(2);
        // Two non-unique indexes, both led by userId, matching the CREATE INDEX statements.
        _indicesPlayHistoryCache.add(new TableInfo.Index("index_play_history_cache_userId_sortTime_historyId", false, Arrays.asList("userId", "sortTime", "historyId"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesPlayHistoryCache.add(new TableInfo.Index("index_play_history_cache_userId_targetType", false, Arrays.asList("userId", "targetType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPlayHistoryCache = new TableInfo("play_history_cache", _columnsPlayHistoryCache, _foreignKeysPlayHistoryCache, _indicesPlayHistoryCache);
        final TableInfo _existingPlayHistoryCache = TableInfo.read(db, "play_history_cache");
        if (!_infoPlayHistoryCache.equals(_existingPlayHistoryCache)) {
          return new RoomOpenHelper.ValidationResult(false, "play_history_cache(com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity).\n"
                  + " Expected:\n" + _infoPlayHistoryCache + "\n"
                  + " Found:\n" + _existingPlayHistoryCache);
        }
        // Twelve playlist columns with userId and playlistId as the key and no indexes.
        final HashMap<String, TableInfo.Column> _columnsPlaylistCache = new HashMap<String, TableInfo.Column>(12);
        _columnsPlaylistCache.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("coverResourceType", new TableInfo.Column("coverResourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("coverResourceId", new TableInfo.Column("coverResourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("coverVersion", new TableInfo.Column("coverVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("itemCount", new TableInfo.Column("itemCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistCache = new TableInfo("playlist_cache", _columnsPlaylistCache, _foreignKeysPlaylistCache, _indicesPlaylistCache);
        final TableInfo _existingPlaylistCache = TableInfo.read(db, "playlist_cache");
        if (!_infoPlaylistCache.equals(_existingPlaylistCache)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_cache(com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity).\n"
                  + " Expected:\n" + _infoPlaylistCache + "\n"
                  + " Found:\n" + _existingPlaylistCache);
        }
        // Four key positions, 1 to 4, for userId, playlistId, itemId and itemType, in PRIMARY KEY
        // order.
        final HashMap<String, TableInfo.Column> _columnsPlaylistDetailCache = new HashMap<String, TableInfo.Column>(25);
        _columnsPlaylistDetailCache.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("contentId", new TableInfo.Column("contentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("contentType", new TableInfo.Column("contentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("coverResourceType", new TableInfo.Column("coverResourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("coverResourceId", new TableInfo.Column("coverResourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("coverVersion", new TableInfo.Column("coverVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("iconCode1", new TableInfo.Column("iconCode1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("iconCode2", new TableInfo.Column("iconCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("iconCode3", new TableInfo.Column("iconCode3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistCover", new TableInfo.Column("playlistCover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistCoverResourceType", new TableInfo.Column("playlistCoverResourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistCoverResourceId", new TableInfo.Column("playlistCoverResourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistCoverVersion", new TableInfo.Column("playlistCoverVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("playlistItemCount", new TableInfo.Column("playlistItemCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistDetailCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistDetailCache = new HashSet<TableInfo.ForeignKey>(0);
        // No CREATE INDEX exists for playlist_detail_cache, so the expected index set is empty.
        final HashSet<TableInfo.Index> _indicesPlaylistDetailCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistDetailCache = new TableInfo("playlist_detail_cache", _columnsPlaylistDetailCache, _foreignKeysPlaylistDetailCache, _indicesPlaylistDetailCache);
        final TableInfo _existingPlaylistDetailCache = TableInfo.read(db, "playlist_detail_cache");
        if (!_infoPlaylistDetailCache.equals(_existingPlaylistDetailCache)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_detail_cache(com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity).\n"
                  + " Expected:\n" + _infoPlaylistDetailCache + "\n"
                  + " Found:\n" + _existingPlaylistDetailCache);
        }
        // The key starts with a TEXT column: resourceType takes position 1, resourceId 2 and
        // playType 3.
        final HashMap<String, TableInfo.Column> _columnsPlayResourceAuth = new HashMap<String, TableInfo.Column>(21);
        _columnsPlayResourceAuth.put("resourceType", new TableInfo.Column("resourceType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("playType", new TableInfo.Column("playType", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("isPreview", new TableInfo.Column("isPreview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("trialSeconds", new TableInfo.Column("trialSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("durationSec", new TableInfo.Column("durationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("totalDurationSec", new TableInfo.Column("totalDurationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("cacheKey", new TableInfo.Column("cacheKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("cachePolicy", new TableInfo.Column("cachePolicy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("canCache", new TableInfo.Column("canCache", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("expiresInSec", new TableInfo.Column("expiresInSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("expiresAtMs", new TableInfo.Column("expiresAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("requiresVip", new TableInfo.Column("requiresVip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("grantedBy", new TableInfo.Column("grantedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("bgmSoundId", new TableInfo.Column("bgmSoundId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("bgmVolume", new TableInfo.Column("bgmVolume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("authorizedUserId", new TableInfo.Column("authorizedUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("authorizedAtMs", new TableInfo.Column("authorizedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayResourceAuth.put("lastUsedAtMs", new TableInfo.Column("lastUsedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayResourceAuth = new HashSet<TableInfo.ForeignKey>(0);
        // Five non-unique indexes, four on single columns and one on (resourceType, resourceId,
        // lastUsedAtMs).
        final HashSet<TableInfo.Index> _indicesPlayResourceAuth = new HashSet<TableInfo.Index>(5);
        _indicesPlayResourceAuth.add(new TableInfo.Index("index_play_resource_auth_cacheKey", false, Arrays.asList("cacheKey"), Arrays.asList("ASC")));
        _indicesPlayResourceAuth.add(new TableInfo.Index("index_play_resource_auth_expiresAtMs", false, Arrays.asList("expiresAtMs"), Arrays.asList("ASC")));
        _indicesPlayResourceAuth.add(new TableInfo.Index("index_play_resource_auth_authorizedUserId", false, Arrays.asList("authorizedUserId"), Arrays.asList("ASC")));
        _indicesPlayResourceAuth.add(new TableInfo.Index("index_play_resource_auth_lastUsedAtMs", false, Arrays.asList("lastUsedAtMs"), Arrays.asList("ASC")));
        _indicesPlayResourceAuth.add(new TableInfo.Index("index_play_resource_auth_resourceType_resourceId_lastUsedAtMs", false, Arrays.asList("resourceType", "resourceId", "lastUsedAtMs"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoPlayResourceAuth = new TableInfo("play_resource_auth", _columnsPlayResourceAuth, _foreignKeysPlayResourceAuth, _indicesPlayResourceAuth);
        final TableInfo _existingPlayResourceAuth = TableInfo.read(db, "play_resource_auth");
        if (!_infoPlayResourceAuth.equals(_existingPlayResourceAuth)) {
          return new RoomOpenHelper.ValidationResult(false, "play_resource_auth(com.jalvirix.rumian.core.database.entity.PlayResourceAuthEntity).\n"
                  + " Expected:\n" + _infoPlayResourceAuth + "\n"
                  + " Found:\n" + _existingPlayResourceAuth);
        }
        // Nine media_cache columns with the TEXT pair mediaType and cacheKey as the key.
        final HashMap<String, TableInfo.Column> _columnsMediaCache = new HashMap<String, TableInfo.Column>(9);
        _columnsMediaCache.put("mediaType", new TableInfo.Column("mediaType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("cacheKey", new TableInfo.Column("cacheKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("sizeBytes", new TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("lastUsedAtMs", new TableInfo.Column("lastUsedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("createdAtMs", new TableInfo.Column("createdAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaCache.put("playType", new TableInfo.Column("playType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaCache = new HashSet<TableInfo.ForeignKey>(0);
        // Three non-unique indexes are expected, the last on fileName alone.
        final HashSet<TableInfo.Index> _indicesMediaCache = new HashSet<TableInfo.Index>(3);
        _indicesMediaCache.add(new TableInfo.Index("index_media_cache_mediaType_lastUsedAtMs", false, Arrays.asList("mediaType", "lastUsedAtMs"), Arrays.asList("ASC", "ASC")));
        _indicesMediaCache.add(new TableInfo.Index("index_media_cache_mediaType_resourceType_resourceId_playType", false, Arrays.asList("mediaType", "resourceType", "resourceId", "playType"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesMediaCache.add(new TableInfo.Index("index_media_cache_fileName", false, Arrays.asList("fileName"), Arrays.asList("ASC")));
        final TableInfo _infoMediaCache = new TableInfo("media_cache", _columnsMediaCache, _foreignKeysMediaCache, _indicesMediaCache);
        final TableInfo _existingMediaCache = TableInfo.read(db, "media_cache");
        if (!_infoMediaCache.equals(_existingMediaCache)) {
          return new RoomOpenHelper.ValidationResult(false, "media_cache(com.jalvirix.rumian.core.database.entity.MediaCacheEntity).\n"
                  + " Expected:\n" + _infoMediaCache + "\n"
                  + " Found:\n" + _existingMediaCache);
        }
        // Reached only when all 25 tables matched. The message is null because there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0dfbcb695a9aad5cfc1a344757c37e26", "ab5abf41fd5c90f32fc16d17764b4b2a");
    // Builds the helper configuration from the caller's context and the configured file name. The
    // RoomOpenHelper is set as its callback, so every create, upgrade and open goes through the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory carried in config chooses the concrete SQLite helper; this method only hands
    // back what it creates.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers all 25 table names with the tracker, which lets observers be told when any of those
  // tables changes. A table added to the schema but not to this list would never notify them. Both
  // maps are empty because there are no FTS shadow tables and no database views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "category","sound","sound_category_ref","sleep_background_sound","data_version","combination_sound","content_collection","audio","content_mentor","content_mentor_binding","sleep_session","sleep_report","sleep_monitor_sample","sleep_monitor_gap","sleep_session_runtime","sleep_audio_event","sleep_session_play_record","sleep_ritual_record","favorite_cache","favorite_sync_cursor","play_history_cache","playlist_cache","playlist_detail_cache","play_resource_auth","media_cache");
  }

  // Deletes every row from the 25 app tables but keeps their structure, then compacts the file.
  // room_master_table is not emptied, so the identity hash survives.
  @Override
  public void clearAllTables() {
    // Unless the database was built to allow main-thread queries, this throws when called on the
    // main thread. The deletes and the VACUUM below can block for a long time.
    super.assertNotMainThread();
    // Takes the writable connection directly from the helper, opening the file first if it is not
    // open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or, if one statement
      // throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `sound`");
      _db.execSQL("DELETE FROM `sound_category_ref`");
      _db.execSQL("DELETE FROM `sleep_background_sound`");
      _db.execSQL("DELETE FROM `data_version`");
      _db.execSQL("DELETE FROM `combination_sound`");
      _db.execSQL("DELETE FROM `content_collection`");
      _db.execSQL("DELETE FROM `audio`");
      _db.execSQL("DELETE FROM `content_mentor`");
      _db.execSQL("DELETE FROM `content_mentor_binding`");
      _db.execSQL("DELETE FROM `sleep_session`");
      _db.execSQL("DELETE FROM `sleep_report`");
      _db.execSQL("DELETE FROM `sleep_monitor_sample`");
      _db.execSQL("DELETE FROM `sleep_monitor_gap`");
      _db.execSQL("DELETE FROM `sleep_session_runtime`");
      _db.execSQL("DELETE FROM `sleep_audio_event`");
      _db.execSQL("DELETE FROM `sleep_session_play_record`");
      _db.execSQL("DELETE FROM `sleep_ritual_record`");
      _db.execSQL("DELETE FROM `favorite_cache`");
      _db.execSQL("DELETE FROM `favorite_sync_cursor`");
      _db.execSQL("DELETE FROM `play_history_cache`");
      _db.execSQL("DELETE FROM `playlist_cache`");
      _db.execSQL("DELETE FROM `playlist_detail_cache`");
      _db.execSQL("DELETE FROM `play_resource_auth`");
      _db.execSQL("DELETE FROM `media_cache`");
      // Without this mark, endTransaction would roll back every delete above.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failed delete, committing or rolling back before the cleanup steps.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main database file
      // before VACUUM. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this call was nested in an outer
      // transaction that is still open, the compaction is skipped while the rows stay deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns, for each of the 25 DAO interfaces, the converter classes its implementation reports.
  // Room uses this during initialization to match converter instances supplied through the builder
  // with the DAOs that need them.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface, while the values come from the matching _Impl class. Adding a DAO
    // accessor without an entry here leaves its converters out of that check.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CategoryDao.class, CategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SoundDao.class, SoundDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SoundCategoryRefDao.class, SoundCategoryRefDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepBackgroundSoundDao.class, SleepBackgroundSoundDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DataVersionDao.class, DataVersionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CombinationSoundDao.class, CombinationSoundDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentCollectionDao.class, ContentCollectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AudioDao.class, AudioDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentMentorDao.class, ContentMentorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentMentorBindingDao.class, ContentMentorBindingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepSessionDao.class, SleepSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepReportDao.class, SleepReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepMonitorSampleDao.class, SleepMonitorSampleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepMonitorGapDao.class, SleepMonitorGapDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepSessionRuntimeDao.class, SleepSessionRuntimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepAudioEventDao.class, SleepAudioEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepSessionPlayRecordDao.class, SleepSessionPlayRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SleepRitualRecordDao.class, SleepRitualRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteCacheDao.class, FavoriteCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteSyncCursorDao.class, FavoriteSyncCursorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayHistoryCacheDao.class, PlayHistoryCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistCacheDao.class, PlaylistCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistDetailCacheDao.class, PlaylistDetailCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayResourceAuthDao.class, PlayResourceAuthDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaCacheDao.class, MediaCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs: nothing in this class defines an auto-migration that would need one.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A fresh empty set is returned on each call rather than a shared constant.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations are provided, so leaving version 1 depends on Migration objects or a
  // destructive fallback given through the builder.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unlocked read returns the cached DAO on the fast path. On
  // first use, the lock on this database is taken and the field checked again, so two racing
  // threads still build only one CategoryDao_Impl.
  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      // Every DAO getter locks the same monitor, this database instance. First calls to different
      // DAOs therefore briefly wait for one another, and DAO creation competes for the lock with
      // any other code synchronizing on this database.
      synchronized(this) {
        // The second check catches a thread that built the DAO while this one waited for the lock.
        if(_categoryDao == null) {
          // The implementation receives this database, so every DAO shares its connection,
          // transactions and invalidation tracker.
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  // Same double-checked pattern as categoryDao(), building SoundDao_Impl once.
  @Override
  public SoundDao soundDao() {
    if (_soundDao != null) {
      return _soundDao;
    } else {
      // Lock on the database instance shared with every other DAO getter.
      synchronized(this) {
        if(_soundDao == null) {
          _soundDao = new SoundDao_Impl(this);
        }
        return _soundDao;
      }
    }
  }

  // Lazily builds and caches SoundCategoryRefDao_Impl with the same two-check pattern.
  @Override
  public SoundCategoryRefDao soundCategoryRefDao() {
    if (_soundCategoryRefDao != null) {
      return _soundCategoryRefDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so a concurrent first call cannot create a second instance.
        if(_soundCategoryRefDao == null) {
          _soundCategoryRefDao = new SoundCategoryRefDao_Impl(this);
        }
        return _soundCategoryRefDao;
      }
    }
  }

  // Lazily builds and caches SleepBackgroundSoundDao_Impl on first call.
  @Override
  public SleepBackgroundSoundDao sleepBackgroundSoundDao() {
    if (_sleepBackgroundSoundDao != null) {
      return _sleepBackgroundSoundDao;
    } else {
      synchronized(this) {
        if(_sleepBackgroundSoundDao == null) {
          _sleepBackgroundSoundDao = new SleepBackgroundSoundDao_Impl(this);
        }
        return _sleepBackgroundSoundDao;
      }
    }
  }

  // Same lazy pattern for DataVersionDao_Impl; later calls return the cached field without
  // locking.
  @Override
  public DataVersionDao dataVersionDao() {
    if (_dataVersionDao != null) {
      return _dataVersionDao;
    } else {
      synchronized(this) {
        if(_dataVersionDao == null) {
          _dataVersionDao = new DataVersionDao_Impl(this);
        }
        return _dataVersionDao;
      }
    }
  }

  // Builds CombinationSoundDao_Impl once and returns that instance thereafter.
  @Override
  public CombinationSoundDao combinationSoundDao() {
    if (_combinationSoundDao != null) {
      return _combinationSoundDao;
    } else {
      synchronized(this) {
        if(_combinationSoundDao == null) {
          _combinationSoundDao = new CombinationSoundDao_Impl(this);
        }
        return _combinationSoundDao;
      }
    }
  }

  // Lazily builds ContentCollectionDao_Impl under the shared lock.
  @Override
  public ContentCollectionDao contentCollectionDao() {
    if (_contentCollectionDao != null) {
      return _contentCollectionDao;
    } else {
      synchronized(this) {
        if(_contentCollectionDao == null) {
          _contentCollectionDao = new ContentCollectionDao_Impl(this);
        }
        return _contentCollectionDao;
      }
    }
  }

  // Same two-check creation for AudioDao_Impl.
  @Override
  public AudioDao audioDao() {
    if (_audioDao != null) {
      return _audioDao;
    } else {
      synchronized(this) {
        if(_audioDao == null) {
          _audioDao = new AudioDao_Impl(this);
        }
        return _audioDao;
      }
    }
  }

  // Builds ContentMentorDao_Impl on first use and caches it in the volatile field.
  @Override
  public ContentMentorDao contentMentorDao() {
    if (_contentMentorDao != null) {
      return _contentMentorDao;
    } else {
      synchronized(this) {
        if(_contentMentorDao == null) {
          _contentMentorDao = new ContentMentorDao_Impl(this);
        }
        return _contentMentorDao;
      }
    }
  }

  // Same lazy pattern for ContentMentorBindingDao_Impl.
  @Override
  public ContentMentorBindingDao contentMentorBindingDao() {
    if (_contentMentorBindingDao != null) {
      return _contentMentorBindingDao;
    } else {
      synchronized(this) {
        if(_contentMentorBindingDao == null) {
          _contentMentorBindingDao = new ContentMentorBindingDao_Impl(this);
        }
        return _contentMentorBindingDao;
      }
    }
  }

  // Builds SleepSessionDao_Impl once; all callers share it.
  @Override
  public SleepSessionDao sleepSessionDao() {
    if (_sleepSessionDao != null) {
      return _sleepSessionDao;
    } else {
      synchronized(this) {
        if(_sleepSessionDao == null) {
          _sleepSessionDao = new SleepSessionDao_Impl(this);
        }
        return _sleepSessionDao;
      }
    }
  }

  // Lazily builds SleepReportDao_Impl with the same unlocked fast path and locked re-check.
  @Override
  public SleepReportDao sleepReportDao() {
    if (_sleepReportDao != null) {
      return _sleepReportDao;
    } else {
      synchronized(this) {
        if(_sleepReportDao == null) {
          _sleepReportDao = new SleepReportDao_Impl(this);
        }
        return _sleepReportDao;
      }
    }
  }

  // Builds SleepMonitorSampleDao_Impl on first call.
  @Override
  public SleepMonitorSampleDao sleepMonitorSampleDao() {
    if (_sleepMonitorSampleDao != null) {
      return _sleepMonitorSampleDao;
    } else {
      synchronized(this) {
        if(_sleepMonitorSampleDao == null) {
          _sleepMonitorSampleDao = new SleepMonitorSampleDao_Impl(this);
        }
        return _sleepMonitorSampleDao;
      }
    }
  }

  // Same lazy pattern for SleepMonitorGapDao_Impl.
  @Override
  public SleepMonitorGapDao sleepMonitorGapDao() {
    if (_sleepMonitorGapDao != null) {
      return _sleepMonitorGapDao;
    } else {
      synchronized(this) {
        if(_sleepMonitorGapDao == null) {
          _sleepMonitorGapDao = new SleepMonitorGapDao_Impl(this);
        }
        return _sleepMonitorGapDao;
      }
    }
  }

  // Builds SleepSessionRuntimeDao_Impl once under the shared lock.
  @Override
  public SleepSessionRuntimeDao sleepSessionRuntimeDao() {
    if (_sleepSessionRuntimeDao != null) {
      return _sleepSessionRuntimeDao;
    } else {
      synchronized(this) {
        if(_sleepSessionRuntimeDao == null) {
          _sleepSessionRuntimeDao = new SleepSessionRuntimeDao_Impl(this);
        }
        return _sleepSessionRuntimeDao;
      }
    }
  }

  // Lazily builds SleepAudioEventDao_Impl.
  @Override
  public SleepAudioEventDao sleepAudioEventDao() {
    if (_sleepAudioEventDao != null) {
      return _sleepAudioEventDao;
    } else {
      synchronized(this) {
        if(_sleepAudioEventDao == null) {
          _sleepAudioEventDao = new SleepAudioEventDao_Impl(this);
        }
        return _sleepAudioEventDao;
      }
    }
  }

  // Same two-check creation for SleepSessionPlayRecordDao_Impl.
  @Override
  public SleepSessionPlayRecordDao sleepSessionPlayRecordDao() {
    if (_sleepSessionPlayRecordDao != null) {
      return _sleepSessionPlayRecordDao;
    } else {
      synchronized(this) {
        if(_sleepSessionPlayRecordDao == null) {
          _sleepSessionPlayRecordDao = new SleepSessionPlayRecordDao_Impl(this);
        }
        return _sleepSessionPlayRecordDao;
      }
    }
  }

  // Builds SleepRitualRecordDao_Impl on first use.
  @Override
  public SleepRitualRecordDao sleepRitualRecordDao() {
    if (_sleepRitualRecordDao != null) {
      return _sleepRitualRecordDao;
    } else {
      synchronized(this) {
        if(_sleepRitualRecordDao == null) {
          _sleepRitualRecordDao = new SleepRitualRecordDao_Impl(this);
        }
        return _sleepRitualRecordDao;
      }
    }
  }

  // Lazily builds FavoriteCacheDao_Impl and caches it.
  @Override
  public FavoriteCacheDao favoriteCacheDao() {
    if (_favoriteCacheDao != null) {
      return _favoriteCacheDao;
    } else {
      synchronized(this) {
        if(_favoriteCacheDao == null) {
          _favoriteCacheDao = new FavoriteCacheDao_Impl(this);
        }
        return _favoriteCacheDao;
      }
    }
  }

  // Same pattern for FavoriteSyncCursorDao_Impl.
  @Override
  public FavoriteSyncCursorDao favoriteSyncCursorDao() {
    if (_favoriteSyncCursorDao != null) {
      return _favoriteSyncCursorDao;
    } else {
      synchronized(this) {
        if(_favoriteSyncCursorDao == null) {
          _favoriteSyncCursorDao = new FavoriteSyncCursorDao_Impl(this);
        }
        return _favoriteSyncCursorDao;
      }
    }
  }

  // Builds PlayHistoryCacheDao_Impl once; later calls skip the lock.
  @Override
  public PlayHistoryCacheDao playHistoryCacheDao() {
    if (_playHistoryCacheDao != null) {
      return _playHistoryCacheDao;
    } else {
      synchronized(this) {
        if(_playHistoryCacheDao == null) {
          _playHistoryCacheDao = new PlayHistoryCacheDao_Impl(this);
        }
        return _playHistoryCacheDao;
      }
    }
  }

  // Lazily builds PlaylistCacheDao_Impl.
  @Override
  public PlaylistCacheDao playlistCacheDao() {
    if (_playlistCacheDao != null) {
      return _playlistCacheDao;
    } else {
      synchronized(this) {
        if(_playlistCacheDao == null) {
          _playlistCacheDao = new PlaylistCacheDao_Impl(this);
        }
        return _playlistCacheDao;
      }
    }
  }

  // Same lazy pattern for PlaylistDetailCacheDao_Impl.
  @Override
  public PlaylistDetailCacheDao playlistDetailCacheDao() {
    if (_playlistDetailCacheDao != null) {
      return _playlistDetailCacheDao;
    } else {
      synchronized(this) {
        if(_playlistDetailCacheDao == null) {
          _playlistDetailCacheDao = new PlaylistDetailCacheDao_Impl(this);
        }
        return _playlistDetailCacheDao;
      }
    }
  }

  // Builds PlayResourceAuthDao_Impl on first call under the shared lock.
  @Override
  public PlayResourceAuthDao playResourceAuthDao() {
    if (_playResourceAuthDao != null) {
      return _playResourceAuthDao;
    } else {
      synchronized(this) {
        if(_playResourceAuthDao == null) {
          _playResourceAuthDao = new PlayResourceAuthDao_Impl(this);
        }
        return _playResourceAuthDao;
      }
    }
  }

  // Last DAO getter, building MediaCacheDao_Impl once with the same double-checked pattern as the
  // others.
  @Override
  public MediaCacheDao mediaCacheDao() {
    if (_mediaCacheDao != null) {
      return _mediaCacheDao;
    } else {
      synchronized(this) {
        if(_mediaCacheDao == null) {
          _mediaCacheDao = new MediaCacheDao_Impl(this);
        }
        // Returns from inside the lock, so the caller receives the field value this thread either
        // found or just wrote.
        return _mediaCacheDao;
      }
    }
  }
}
