/*
 * Stores and reads sleep report rows in the sleep_report table through Room, implementing
 * SleepReportDao. Writes go through two objects built once in the constructor: an insertion
 * adapter that binds all 45 entity fields into an INSERT OR IGNORE, and a shared UPDATE statement
 * that rewrites only the five cloud-sync columns of one row chosen by id. Every read runs SELECT *
 * and turns each cursor row into a SleepReportEntity with the same column-by-column mapping. A
 * read runs either once, as a suspend call, or as a Flow that re-runs its query whenever the
 * sleep_report table is invalidated. Suspend methods take a Kotlin Continuation and return Object
 * because they hand a Callable to CoroutinesRoom.execute, which resumes the coroutine with the
 * callable's result.
 */
package com.jalvirix.rumian.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.SleepReportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Turns off unchecked and deprecation warnings for the whole class, so library calls used here
 * compile quietly. The class keeps no mutable state of its own beyond the three final fields, so
 * one instance can serve every caller that shares the same RoomDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SleepReportDao_Impl implements SleepReportDao {
  // The database every method runs against. Besides opening cursors and statements, it supplies
  // the begin/setSuccessful/end transaction calls used by the writes and the table invalidation
  // tracking that makes the Flow-returning reads re-emit after a change.
  private final RoomDatabase __db;

  // Built once and reused for every insert. It owns the INSERT text and the rule for binding an
  // entity's 45 fields, so the order of columns in its query and the indices in its bind method
  // must stay in step.
  private final EntityInsertionAdapter<SleepReportEntity> __insertionAdapterOfSleepReportEntity;

  // One UPDATE statement shared across calls. Callers must pair each acquire with a release, as
  // updateCloudSyncState does in a finally block, so the compiled statement can be handed out
  // again on the next call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCloudSyncState;

  // Needs a RoomDatabase that has a sleep_report table with all 45 columns named in the insert and
  // read code. Nothing here opens or queries the database; it only builds the adapter and shared
  // statement, so construction is cheap and any schema mismatch shows up later, on the first
  // insert or read.
  public SleepReportDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs createQuery and bind below. insertAndReturnId compiles the query, calls
    // bind with the entity, executes, and returns the new row id.
    this.__insertionAdapterOfSleepReportEntity = new EntityInsertionAdapter<SleepReportEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists 45 columns and 45 placeholders in the same order. INSERT OR IGNORE means a row
        // that breaks a uniqueness or key constraint is skipped without an exception; the insert
        // method then reports -1 instead of a row id. nullif(?, 0) turns an id of 0 into NULL, so
        // an entity built with id 0 lets the table assign its key, while any other id is inserted
        // as given.
        return "INSERT OR IGNORE INTO `sleep_report` (`id`,`sessionId`,`score`,`mode`,`reportLevel`,`qualityGrade`,`qualityReasonCode`,`scoreAvailable`,`stableMetricAvailable`,`includeInTrends`,`summary`,`fellAsleepAtMillis`,`wokeUpAtMillis`,`durationMinutes`,`recordDurationMinutes`,`fallAsleepMinutes`,`sleepEfficiency`,`deepMinutes`,`lightMinutes`,`awakeMinutes`,`compareText`,`phoneTurnSummary`,`noiseSummary`,`playRecordSummary`,`healthSummary`,`avgNoiseDb`,`maxNoiseDb`,`phoneUsageCount`,`signalCoveragePercent`,`stableAssessmentCoveragePercent`,`sleepOnsetDetected`,`unknownMinutes`,`validSignalMinutes`,`bedCoupledMinutes`,`maxSignalGapMinutes`,`algorithmVersion`,`reportSchemaVersion`,`timezone`,`localSleepDate`,`cloudSyncState`,`serverReportId`,`cloudSyncAttemptAtMillis`,`cloudSyncedAtMillis`,`cloudSyncError`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 45 from the entity, in exactly the order of the column list above.
      // Nullable text fields are bound as NULL or as their string; Boolean fields become 1 or 0;
      // numeric fields are bound as longs. Adding a column means editing the column list, the
      // placeholder list and this method together, plus the mapping in every read.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepReportEntity entity) {
        // Goes into the nullif(?, 0) slot, so 0 here means no id yet; for example an entity with
        // id 0 gets a fresh key, one with id 17 is written as row 17 unless that key is already
        // taken, in which case the insert is ignored.
        statement.bindLong(1, entity.getId());
        // Session and score are non-null primitives in the entity, so they are bound directly with
        // no null check.
        statement.bindLong(2, entity.getSessionId());
        statement.bindLong(3, entity.getScore());
        // A SQLite statement needs an explicit bindNull for a missing value; calling bindString
        // with null is not allowed. The same null-or-string choice repeats for each nullable text
        // field down to position 44.
        if (entity.getMode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMode());
        }
        if (entity.getReportLevel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getReportLevel());
        }
        if (entity.getQualityGrade() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getQualityGrade());
        }
        if (entity.getQualityReasonCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getQualityReasonCode());
        }
        // SQLite has no Boolean type, so true is stored as 1 and false as 0. The read side turns
        // any non-zero number back into true, so this encoding round-trips exactly.
        final int _tmp = entity.getScoreAvailable() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.getStableMetricAvailable() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.getIncludeInTrends() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        if (entity.getSummary() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSummary());
        }
        // Timestamps are bound as long millisecond values; wokeUpAtMillis at position 13 is the
        // column the range and list queries filter and sort on.
        statement.bindLong(12, entity.getFellAsleepAtMillis());
        statement.bindLong(13, entity.getWokeUpAtMillis());
        // Duration, efficiency and stage counts from here to position 20 are non-null ints in the
        // entity, widened to long for binding; the read side narrows them back with getInt.
        statement.bindLong(14, entity.getDurationMinutes());
        statement.bindLong(15, entity.getRecordDurationMinutes());
        statement.bindLong(16, entity.getFallAsleepMinutes());
        statement.bindLong(17, entity.getSleepEfficiency());
        statement.bindLong(18, entity.getDeepMinutes());
        statement.bindLong(19, entity.getLightMinutes());
        statement.bindLong(20, entity.getAwakeMinutes());
        if (entity.getCompareText() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCompareText());
        }
        if (entity.getPhoneTurnSummary() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getPhoneTurnSummary());
        }
        if (entity.getNoiseSummary() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getNoiseSummary());
        }
        if (entity.getPlayRecordSummary() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPlayRecordSummary());
        }
        if (entity.getHealthSummary() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getHealthSummary());
        }
        // Noise levels, phone usage count and coverage percentages are stored as plain integers;
        // no rounding or range check happens here, so any int the entity holds is written as is.
        statement.bindLong(26, entity.getAvgNoiseDb());
        statement.bindLong(27, entity.getMaxNoiseDb());
        statement.bindLong(28, entity.getPhoneUsageCount());
        statement.bindLong(29, entity.getSignalCoveragePercent());
        statement.bindLong(30, entity.getStableAssessmentCoveragePercent());
        // Fourth and last Boolean field, encoded the same 1/0 way as positions 8 to 10.
        final int _tmp_3 = entity.getSleepOnsetDetected() ? 1 : 0;
        statement.bindLong(31, _tmp_3);
        statement.bindLong(32, entity.getUnknownMinutes());
        statement.bindLong(33, entity.getValidSignalMinutes());
        statement.bindLong(34, entity.getBedCoupledMinutes());
        statement.bindLong(35, entity.getMaxSignalGapMinutes());
        if (entity.getAlgorithmVersion() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getAlgorithmVersion());
        }
        // The schema version is a non-null int, unlike algorithmVersion just above, which may be
        // NULL.
        statement.bindLong(37, entity.getReportSchemaVersion());
        if (entity.getTimezone() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getTimezone());
        }
        // localSleepDate is the text column getForLocalDatePeriod filters on; storing NULL, an
        // empty string, or a date string gives three different outcomes in that query.
        if (entity.getLocalSleepDate() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getLocalSleepDate());
        }
        // cloudSyncState is text; getPendingCloudSyncPage compares it with 'SYNCED', and a NULL
        // stored here makes that comparison fail, so such a row is not returned as pending.
        if (entity.getCloudSyncState() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getCloudSyncState());
        }
        // serverReportId is a nullable Long, the only nullable number in the entity. The null
        // check must come first because bindLong takes a primitive and unboxing null would throw.
        if (entity.getServerReportId() == null) {
          statement.bindNull(41);
        } else {
          statement.bindLong(41, entity.getServerReportId());
        }
        // Attempt and synced times are non-null longs. getPendingCloudSyncPage treats an attempt
        // time of 0 as never tried, so a new report inserted with 0 here is picked up by the next
        // sync page.
        statement.bindLong(42, entity.getCloudSyncAttemptAtMillis());
        statement.bindLong(43, entity.getCloudSyncedAtMillis());
        if (entity.getCloudSyncError() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getCloudSyncError());
        }
        // createdAtMillis fills the 45th and last placeholder; it also breaks ties in every list
        // query that sorts by wake-up time.
        statement.bindLong(45, entity.getCreatedAtMillis());
      }
    };
    // SharedSQLiteStatement compiles the UPDATE once and reuses it; a call that acquires it while
    // another call still holds it gets a separate statement instead of waiting.
    this.__preparedStmtOfUpdateCloudSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rewrites five sync columns of the row whose id matches; all other columns are left
        // untouched. Placeholders 1 to 5 are the SET values in order and placeholder 6 is the id,
        // which is why updateCloudSyncState binds reportId last.
        final String _query = "\n"
                + "        UPDATE sleep_report\n"
                + "        SET cloudSyncState = ?,\n"
                + "            serverReportId = ?,\n"
                + "            cloudSyncAttemptAtMillis = ?,\n"
                + "            cloudSyncedAtMillis = ?,\n"
                + "            cloudSyncError = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  // Suspends until the insert finishes and yields the new row id, or -1 when INSERT OR IGNORE
  // skipped the row, for example because the given id or another unique value is already taken.
  @Override
  public Object insert(final SleepReportEntity entity,
      final Continuation<? super Long> $completion) {
    // The true flag asks CoroutinesRoom to run the callable in a transaction context, matching the
    // explicit transaction opened inside.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Opens a transaction so the insert commits as one unit and the table's observers are
        // notified after it ends.
        __db.beginTransaction();
        try {
          // Binds the entity through the adapter and runs the INSERT; the boxed Long is what the
          // coroutine resumes with.
          final Long _result = __insertionAdapterOfSleepReportEntity.insertAndReturnId(entity);
          // Marks the transaction for commit only after the insert succeeded; if insertAndReturnId
          // throws, this line is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and on failure, so the transaction is never left open; without the
          // earlier setTransactionSuccessful it rolls back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records the outcome of one sync attempt on the report with id reportId, replacing state,
  // server id, attempt time, synced time and error in a single UPDATE. Null state, serverReportId
  // or error are written as SQL NULL. If no row has that id the update changes nothing and no
  // error is raised.
  @Override
  public Object updateCloudSyncState(final long reportId, final String state, final Long serverReportId,
      final long attemptAtMillis, final long syncedAtMillis, final String error,
      final Continuation<? super Unit> $completion) {
    // Runs with the transaction flag set, like insert, because the callable opens its own
    // transaction around the UPDATE.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled UPDATE; it must be returned with release on every path, which
        // the outer finally guarantees.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCloudSyncState.acquire();
        // Parameter indices are 1-based in SQLite, so the first SET value goes to index 1.
        int _argIndex = 1;
        // A null state writes SQL NULL into cloudSyncState, which also makes that row fail the !=
        // 'SYNCED' test in getPendingCloudSyncPage.
        if (state == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, state);
        }
        _argIndex = 2;
        // Same unboxing guard as in the insert bind: a null serverReportId becomes NULL rather
        // than a NullPointerException.
        if (serverReportId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, serverReportId);
        }
        _argIndex = 3;
        // attemptAtMillis feeds the retry window of getPendingCloudSyncPage; writing 0 makes the
        // row eligible again at once, while a real time makes it wait until the caller's
        // retryBeforeMillis reaches that time.
        _stmt.bindLong(_argIndex, attemptAtMillis);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, syncedAtMillis);
        // A null error clears any earlier error text, since the UPDATE always overwrites
        // cloudSyncError.
        _argIndex = 5;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 6;
        // The id goes into the WHERE placeholder, the sixth and last one in the SQL.
        _stmt.bindLong(_argIndex, reportId);
        try {
          __db.beginTransaction();
          try {
            // Runs the UPDATE; the number of changed rows it returns is not used, so 0 and 1 look
            // the same to the caller.
            _stmt.executeUpdateDelete();
            // Commit is marked only after the UPDATE ran without throwing; otherwise the inner
            // finally rolls back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back to the shared pool even when binding or the UPDATE threw, so
          // later calls do not compile a new statement each time.
          __preparedStmtOfUpdateCloudSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the report with this id, or null when no such row exists, and emits
  // again each time the sleep_report table is invalidated, for example after insert or
  // updateCloudSyncState.
  @Override
  public Flow<SleepReportEntity> observeById(final long id) {
    // LIMIT 1 caps the result at one row; with an id filter at most one row is expected anyway.
    final String _sql = "SELECT * FROM sleep_report WHERE id = ? LIMIT 1";
    // Takes a pooled query object sized for one argument; the id is bound now, once, and reused by
    // every re-run of the Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table list tells Room which table invalidations trigger a re-query. The false flag means
    // the query does not run inside a transaction. The callable below runs once per emission, not
    // once per call of observeById.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_report"}, new Callable<SleepReportEntity>() {
      @Override
      @Nullable
      public SleepReportEntity call() throws Exception {
        // Opens a cursor over the bound query; the cursor is closed in the finally block at the
        // end of each run so re-runs do not leak cursors.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks up each column's position by name before reading rows. A column missing from the
          // result throws here, so a table that lacks a column the entity expects fails loudly
          // instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Left unassigned until the branch below decides between a mapped entity and null;
          // Java's definite assignment rule makes both branches set it.
          final SleepReportEntity _result;
          // moveToFirst returns false on an empty result, which makes the Flow emit null rather
          // than throw.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            // id and sessionId are read as longs, matching the long values bound on insert.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            // score is narrowed back to int; it was widened to long only for binding.
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            // isNull is checked before getString so a NULL column yields a Java null in the
            // entity; the same check repeats for each nullable text column.
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            // Any non-zero stored value counts as true; 1 written by the insert reads back as
            // true, 0 as false.
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            // Wake-up and fall-asleep times come back as longs, the same millisecond values the
            // insert bound at positions 12 and 13.
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            // serverReportId is kept as a boxed Long so a NULL column can reach the entity as
            // null; the getLong result is autoboxed in the else branch.
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Passes all 45 values positionally, so the argument order here must match the
            // parameter order of SleepReportEntity's constructor; swapping two same-typed columns
            // would compile and silently mix up fields.
            _result = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
          } else {
            // No matching row, so the emitted value is null.
            _result = null;
          }
          return _result;
        } finally {
          // Closes this run's cursor; the query object itself stays alive for later re-runs and is
          // released only in finalize.
          _cursor.close();
        }
      }

      // Releases the pooled query object when this callable is garbage-collected, because the Flow
      // may re-run the same query many times and cannot release it after the first run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot lookup by id that suspends and resumes with the entity, or null if no row has that
  // id.
  @Override
  public Object getById(final long id, final Continuation<? super SleepReportEntity> $completion) {
    // Same SQL as observeById; only the way it runs differs.
    final String _sql = "SELECT * FROM sleep_report WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Created here and handed to execute together with the callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction; the callable runs once and its result
    // resumes the caller.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepReportEntity>() {
      @Override
      @Nullable
      public SleepReportEntity call() throws Exception {
        // The cursor reflects the database at this moment only; later changes are not seen, unlike
        // the Flow in observeById.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per call; the mapping that follows uses only these
          // indices.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepReportEntity _result;
          // An empty cursor takes the else branch and the coroutine resumes with null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            // The three Boolean flags for score availability, stable metrics and trend inclusion
            // share one decode rule: stored value != 0.
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            // sleepOnsetDetected uses the same non-zero-is-true decode as the three earlier flags.
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Builds the entity from the single row read; any further rows would be ignored,
            // though LIMIT 1 prevents them.
            _result = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor first, then releases the query below; this call runs the query once,
          // so the query object can go back to the pool right away.
          _cursor.close();
          // Returns the query object to Room's pool for reuse by later queries.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds a report by its sessionId and resumes with it, or with null if none exists.
  @Override
  public Object getBySessionId(final long sessionId,
      final Continuation<? super SleepReportEntity> $completion) {
    // LIMIT 1 with no ORDER BY: if several reports share one sessionId, SQL does not fix which of
    // them is returned.
    final String _sql = "SELECT * FROM sleep_report WHERE sessionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // sessionId is the single bound parameter; the rest of the setup mirrors getById.
    _statement.bindLong(_argIndex, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepReportEntity>() {
      @Override
      @Nullable
      public SleepReportEntity call() throws Exception {
        // Reads the current table content once; there is no re-query on later changes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepReportEntity _result;
          // Reads only the first row; with no matching session the method yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            // Score and the minute counts that follow are read with getInt, the same width the
            // entity uses.
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            // Boxed Long again, so a report never given a server id keeps null here instead of 0.
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Same positional 45-argument constructor call as the other reads; changing the
            // entity's constructor means updating every one of these calls.
            _result = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow of the whole table as a list, newest wake-up first, re-emitted after each
  // invalidation of sleep_report.
  @Override
  public Flow<List<SleepReportEntity>> observeAll() {
    // Sorts by wake-up time descending; when two rows share a wake-up time, the later
    // createdAtMillis comes first. For example rows with (wokeUp 500, created 10), (500, 20) and
    // (900, 5) come out as 900/5, 500/20, 500/10.
    final String _sql = "SELECT * FROM sleep_report ORDER BY wokeUpAtMillis DESC, createdAtMillis DESC";
    // No parameters, so the query object is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each re-run rebuilds the full list from scratch; there is no diffing or paging, so cost
    // grows with the table size.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_report"}, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // Query runs without a cancellation signal, here as in the other reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Pre-sizes the list with the row count so adding the rows does not reallocate.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext both advances and tests for
          // the end; with no rows the loop body never runs.
          while (_cursor.moveToNext()) {
            // A new entity is built per row; nothing is shared between list items.
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Same constructor order as in the single-row reads, applied to the current cursor
            // row.
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            // Items are appended in cursor order, so the list keeps the ORDER BY of the SQL.
            _result.add(_item);
          }
          // An empty table yields an empty list, not null.
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object outlives the run for the next
          // emission.
          _cursor.close();
        }
      }

      // Releases the pooled query once the callable is collected, as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot version of observeAll: resumes with every report, newest wake-up first, read at the
  // moment of the call.
  @Override
  public Object getAll(final Continuation<? super List<SleepReportEntity>> $completion) {
    // Same ordering as observeAll, including the createdAtMillis tie-break.
    final String _sql = "SELECT * FROM sleep_report ORDER BY wokeUpAtMillis DESC, createdAtMillis DESC";
    // No placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // Reads the whole table in one pass; all entities are held in memory at once.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Capacity equals the row count, so a table with zero rows produces an empty list with
          // no growth.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // One SleepReportEntity per row, in wake-up-descending order.
          while (_cursor.moveToNext()) {
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          // Resumes with the full list, possibly empty, never null.
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, since nothing will re-run this query.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow of reports whose wake-up time lies in the half-open range from startMillis up to but not
  // including endMillis, re-emitted when sleep_report changes.
  @Override
  public Flow<List<SleepReportEntity>> observeBetween(final long startMillis, final long endMillis) {
    // The >= and < bounds make adjacent ranges not overlap: with ranges 1000 to 2000 and 2000 to
    // 3000, a report that woke at 2000 appears only in the second. If endMillis is not greater
    // than startMillis the result is empty.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_report\n"
            + "        WHERE wokeUpAtMillis >= ?\n"
            + "          AND wokeUpAtMillis < ?\n"
            + "        ORDER BY wokeUpAtMillis DESC, createdAtMillis DESC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Lower bound, inclusive, in milliseconds, compared directly against the stored
    // wokeUpAtMillis.
    _statement.bindLong(_argIndex, startMillis);
    _argIndex = 2;
    // Upper bound, exclusive. The two bounds are bound once, so a Flow keeps the range it was
    // created with.
    _statement.bindLong(_argIndex, endMillis);
    // Invalidation re-runs the query with the same range; a new insert shows up only if its
    // wake-up time falls inside it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_report"}, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // The cursor already holds only rows in the range; no further filtering happens in Java.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // List sized from the filtered row count.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // Walks the in-range rows in descending wake-up order.
          while (_cursor.moveToNext()) {
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Maps the current in-range row; field order is the same as every other read in the
            // class.
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          // An empty range gives an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Keeps the two bound bounds alive across re-runs until the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of reports that woke within the half-open range from startMillis to endMillis,
  // newest first.
  @Override
  public Object getBetween(final long startMillis, final long endMillis,
      final Continuation<? super List<SleepReportEntity>> $completion) {
    // Same SQL as observeBetween; only the run mode differs.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_report\n"
            + "        WHERE wokeUpAtMillis >= ?\n"
            + "          AND wokeUpAtMillis < ?\n"
            + "        ORDER BY wokeUpAtMillis DESC, createdAtMillis DESC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bound in the same slots as observeBetween: start at 1, end at 2.
    _statement.bindLong(_argIndex, startMillis);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endMillis);
    // Created per call, so concurrent calls do not share a signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once outside a transaction and resumes with the list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // Reads the range as of this moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Capacity set from the count of in-range rows.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // One entity per in-range row, in cursor order.
          while (_cursor.moveToNext()) {
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Same 45-argument construction as the other range read.
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          // Empty list when no report woke in the range.
          return _result;
        } finally {
          _cursor.close();
          // Query object goes back to the pool after this single use.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds reports for a local date period, preferring the stored local sleep date and falling back
  // to the wake-up timestamp for rows whose local date is an empty string. The date pair and the
  // millisecond pair are meant to describe the same period, but the code does not check that they
  // agree.
  @Override
  public Object getForLocalDatePeriod(final String startDate, final String endDate,
      final long startMillis, final long endMillis,
      final Continuation<? super List<SleepReportEntity>> $completion) {
    // A row matches the first branch when localSleepDate is non-empty and startDate <=
    // localSleepDate < endDate, compared as text; it matches the second branch when localSleepDate
    // is exactly '' and wokeUpAtMillis is in [startMillis, endMillis). Text comparison is
    // character by character, so it follows calendar order only for fixed-width, zero-padded date
    // strings. A NULL localSleepDate makes both != '' and = '' unknown, so such rows match neither
    // branch.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_report\n"
            + "        WHERE (\n"
            + "            localSleepDate != ''\n"
            + "            AND localSleepDate >= ?\n"
            + "            AND localSleepDate < ?\n"
            + "        ) OR (\n"
            + "            localSleepDate = ''\n"
            + "            AND wokeUpAtMillis >= ?\n"
            + "            AND wokeUpAtMillis < ?\n"
            + "        )\n"
            + "        ORDER BY wokeUpAtMillis DESC, createdAtMillis DESC\n"
            + "        ";
    // Four placeholders in SQL order: startDate, endDate, startMillis, endMillis.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null startDate binds SQL NULL; localSleepDate >= NULL is never true, so the date branch
    // then matches no rows and only the empty-date fallback can return results.
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    // Likewise a null endDate makes localSleepDate < NULL unknown and disables the date branch.
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    _argIndex = 3;
    // The millisecond bounds apply only to rows whose localSleepDate is empty; rows with a date
    // are judged by the date strings alone, even if their wake-up time lies outside these bounds.
    _statement.bindLong(_argIndex, startMillis);
    _argIndex = 4;
    // Exclusive upper bound, same half-open rule as getBetween.
    _statement.bindLong(_argIndex, endMillis);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once outside a transaction and resumes with the matching list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // Both branches are evaluated by SQLite in one query; Java receives the already merged and
        // sorted rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Sized from the merged result, which may mix dated and undated rows.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // Rows from both branches arrive interleaved by wake-up time descending, not grouped by
          // branch.
          while (_cursor.moveToNext()) {
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            // The local date is returned as stored, so callers can tell which branch matched a
            // row: empty string for the timestamp fallback, non-empty for the date branch.
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Same 45-field construction; nothing here records which branch matched.
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          // Empty when neither branch matched any row.
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run of this query.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of reports that are not yet synced and are due for a try, for walking the
  // table in id order. A caller passes afterId from the last row of the previous page and keeps
  // going until a page comes back empty or shorter than limit.
  @Override
  public Object getPendingCloudSyncPage(final long afterId, final long retryBeforeMillis,
      final int limit, final Continuation<? super List<SleepReportEntity>> $completion) {
    // Three filters: cloudSyncState differs from 'SYNCED' (a NULL state fails this test too), id
    // is strictly greater than afterId, and the row was never attempted (attempt time 0) or its
    // last attempt is at or before retryBeforeMillis. Sorting by id ascending with LIMIT gives
    // keyset paging: with limit 2 and pending ids 3, 7, 9, a call with afterId 0 returns 3 and 7,
    // then afterId 7 returns 9.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_report\n"
            + "        WHERE cloudSyncState != 'SYNCED'\n"
            + "          AND id > ?\n"
            + "          AND (cloudSyncAttemptAtMillis = 0 OR cloudSyncAttemptAtMillis <= ?)\n"
            + "        ORDER BY id ASC\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Strict > means the row with id afterId itself is not repeated on the next page.
    _statement.bindLong(_argIndex, afterId);
    _argIndex = 2;
    // A row attempted at 5000 is returned when retryBeforeMillis is 6000 but skipped when it is
    // 4000; rows with attempt time 0 are returned regardless of this value.
    _statement.bindLong(_argIndex, retryBeforeMillis);
    _argIndex = 3;
    // limit is an int widened to long. In SQLite a negative LIMIT means no upper bound, so -1
    // returns every due row after afterId, while 0 returns none.
    _statement.bindLong(_argIndex, limit);
    // One signal per call, handed to execute with the callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read runs outside a transaction, so a sync update made between two page calls is visible to
    // the next page.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepReportEntity>>() {
      @Override
      @NonNull
      public List<SleepReportEntity> call() throws Exception {
        // The cursor holds at most limit rows, already filtered and in ascending id order.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfReportLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "reportLevel");
          final int _cursorIndexOfQualityGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityGrade");
          final int _cursorIndexOfQualityReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityReasonCode");
          final int _cursorIndexOfScoreAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAvailable");
          final int _cursorIndexOfStableMetricAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stableMetricAvailable");
          final int _cursorIndexOfIncludeInTrends = CursorUtil.getColumnIndexOrThrow(_cursor, "includeInTrends");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWokeUpAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wokeUpAtMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfRecordDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordDurationMinutes");
          final int _cursorIndexOfFallAsleepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "fallAsleepMinutes");
          final int _cursorIndexOfSleepEfficiency = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepEfficiency");
          final int _cursorIndexOfDeepMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "deepMinutes");
          final int _cursorIndexOfLightMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "lightMinutes");
          final int _cursorIndexOfAwakeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "awakeMinutes");
          final int _cursorIndexOfCompareText = CursorUtil.getColumnIndexOrThrow(_cursor, "compareText");
          final int _cursorIndexOfPhoneTurnSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneTurnSummary");
          final int _cursorIndexOfNoiseSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseSummary");
          final int _cursorIndexOfPlayRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "playRecordSummary");
          final int _cursorIndexOfHealthSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSummary");
          final int _cursorIndexOfAvgNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "avgNoiseDb");
          final int _cursorIndexOfMaxNoiseDb = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNoiseDb");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfSignalCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "signalCoveragePercent");
          final int _cursorIndexOfStableAssessmentCoveragePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "stableAssessmentCoveragePercent");
          final int _cursorIndexOfSleepOnsetDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepOnsetDetected");
          final int _cursorIndexOfUnknownMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownMinutes");
          final int _cursorIndexOfValidSignalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "validSignalMinutes");
          final int _cursorIndexOfBedCoupledMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "bedCoupledMinutes");
          final int _cursorIndexOfMaxSignalGapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSignalGapMinutes");
          final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
          final int _cursorIndexOfReportSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "reportSchemaVersion");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocalSleepDate = CursorUtil.getColumnIndexOrThrow(_cursor, "localSleepDate");
          final int _cursorIndexOfCloudSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncState");
          final int _cursorIndexOfServerReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverReportId");
          final int _cursorIndexOfCloudSyncAttemptAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncAttemptAtMillis");
          final int _cursorIndexOfCloudSyncedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncedAtMillis");
          final int _cursorIndexOfCloudSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudSyncError");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // Capacity is at most the requested page size.
          final List<SleepReportEntity> _result = new ArrayList<SleepReportEntity>(_cursor.getCount());
          // Rows come in ascending id order, so the last item's id is the afterId for the next
          // page.
          while (_cursor.moveToNext()) {
            final SleepReportEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpReportLevel;
            if (_cursor.isNull(_cursorIndexOfReportLevel)) {
              _tmpReportLevel = null;
            } else {
              _tmpReportLevel = _cursor.getString(_cursorIndexOfReportLevel);
            }
            final String _tmpQualityGrade;
            if (_cursor.isNull(_cursorIndexOfQualityGrade)) {
              _tmpQualityGrade = null;
            } else {
              _tmpQualityGrade = _cursor.getString(_cursorIndexOfQualityGrade);
            }
            final String _tmpQualityReasonCode;
            if (_cursor.isNull(_cursorIndexOfQualityReasonCode)) {
              _tmpQualityReasonCode = null;
            } else {
              _tmpQualityReasonCode = _cursor.getString(_cursorIndexOfQualityReasonCode);
            }
            final boolean _tmpScoreAvailable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScoreAvailable);
            _tmpScoreAvailable = _tmp != 0;
            final boolean _tmpStableMetricAvailable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStableMetricAvailable);
            _tmpStableMetricAvailable = _tmp_1 != 0;
            final boolean _tmpIncludeInTrends;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeInTrends);
            _tmpIncludeInTrends = _tmp_2 != 0;
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final long _tmpFellAsleepAtMillis;
            _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            final long _tmpWokeUpAtMillis;
            _tmpWokeUpAtMillis = _cursor.getLong(_cursorIndexOfWokeUpAtMillis);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpRecordDurationMinutes;
            _tmpRecordDurationMinutes = _cursor.getInt(_cursorIndexOfRecordDurationMinutes);
            final int _tmpFallAsleepMinutes;
            _tmpFallAsleepMinutes = _cursor.getInt(_cursorIndexOfFallAsleepMinutes);
            final int _tmpSleepEfficiency;
            _tmpSleepEfficiency = _cursor.getInt(_cursorIndexOfSleepEfficiency);
            final int _tmpDeepMinutes;
            _tmpDeepMinutes = _cursor.getInt(_cursorIndexOfDeepMinutes);
            final int _tmpLightMinutes;
            _tmpLightMinutes = _cursor.getInt(_cursorIndexOfLightMinutes);
            final int _tmpAwakeMinutes;
            _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
            final String _tmpCompareText;
            if (_cursor.isNull(_cursorIndexOfCompareText)) {
              _tmpCompareText = null;
            } else {
              _tmpCompareText = _cursor.getString(_cursorIndexOfCompareText);
            }
            final String _tmpPhoneTurnSummary;
            if (_cursor.isNull(_cursorIndexOfPhoneTurnSummary)) {
              _tmpPhoneTurnSummary = null;
            } else {
              _tmpPhoneTurnSummary = _cursor.getString(_cursorIndexOfPhoneTurnSummary);
            }
            final String _tmpNoiseSummary;
            if (_cursor.isNull(_cursorIndexOfNoiseSummary)) {
              _tmpNoiseSummary = null;
            } else {
              _tmpNoiseSummary = _cursor.getString(_cursorIndexOfNoiseSummary);
            }
            final String _tmpPlayRecordSummary;
            if (_cursor.isNull(_cursorIndexOfPlayRecordSummary)) {
              _tmpPlayRecordSummary = null;
            } else {
              _tmpPlayRecordSummary = _cursor.getString(_cursorIndexOfPlayRecordSummary);
            }
            final String _tmpHealthSummary;
            if (_cursor.isNull(_cursorIndexOfHealthSummary)) {
              _tmpHealthSummary = null;
            } else {
              _tmpHealthSummary = _cursor.getString(_cursorIndexOfHealthSummary);
            }
            final int _tmpAvgNoiseDb;
            _tmpAvgNoiseDb = _cursor.getInt(_cursorIndexOfAvgNoiseDb);
            final int _tmpMaxNoiseDb;
            _tmpMaxNoiseDb = _cursor.getInt(_cursorIndexOfMaxNoiseDb);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpSignalCoveragePercent;
            _tmpSignalCoveragePercent = _cursor.getInt(_cursorIndexOfSignalCoveragePercent);
            final int _tmpStableAssessmentCoveragePercent;
            _tmpStableAssessmentCoveragePercent = _cursor.getInt(_cursorIndexOfStableAssessmentCoveragePercent);
            final boolean _tmpSleepOnsetDetected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSleepOnsetDetected);
            _tmpSleepOnsetDetected = _tmp_3 != 0;
            final int _tmpUnknownMinutes;
            _tmpUnknownMinutes = _cursor.getInt(_cursorIndexOfUnknownMinutes);
            final int _tmpValidSignalMinutes;
            _tmpValidSignalMinutes = _cursor.getInt(_cursorIndexOfValidSignalMinutes);
            final int _tmpBedCoupledMinutes;
            _tmpBedCoupledMinutes = _cursor.getInt(_cursorIndexOfBedCoupledMinutes);
            final int _tmpMaxSignalGapMinutes;
            _tmpMaxSignalGapMinutes = _cursor.getInt(_cursorIndexOfMaxSignalGapMinutes);
            final String _tmpAlgorithmVersion;
            if (_cursor.isNull(_cursorIndexOfAlgorithmVersion)) {
              _tmpAlgorithmVersion = null;
            } else {
              _tmpAlgorithmVersion = _cursor.getString(_cursorIndexOfAlgorithmVersion);
            }
            final int _tmpReportSchemaVersion;
            _tmpReportSchemaVersion = _cursor.getInt(_cursorIndexOfReportSchemaVersion);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocalSleepDate;
            if (_cursor.isNull(_cursorIndexOfLocalSleepDate)) {
              _tmpLocalSleepDate = null;
            } else {
              _tmpLocalSleepDate = _cursor.getString(_cursorIndexOfLocalSleepDate);
            }
            // The state text is returned as stored; every row on this page has a state other than
            // 'SYNCED' and not NULL, because of the query's filter.
            final String _tmpCloudSyncState;
            if (_cursor.isNull(_cursorIndexOfCloudSyncState)) {
              _tmpCloudSyncState = null;
            } else {
              _tmpCloudSyncState = _cursor.getString(_cursorIndexOfCloudSyncState);
            }
            final Long _tmpServerReportId;
            if (_cursor.isNull(_cursorIndexOfServerReportId)) {
              _tmpServerReportId = null;
            } else {
              _tmpServerReportId = _cursor.getLong(_cursorIndexOfServerReportId);
            }
            final long _tmpCloudSyncAttemptAtMillis;
            // The attempt time read here is either 0 or at most the retryBeforeMillis the caller
            // passed.
            _tmpCloudSyncAttemptAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncAttemptAtMillis);
            final long _tmpCloudSyncedAtMillis;
            _tmpCloudSyncedAtMillis = _cursor.getLong(_cursorIndexOfCloudSyncedAtMillis);
            final String _tmpCloudSyncError;
            if (_cursor.isNull(_cursorIndexOfCloudSyncError)) {
              _tmpCloudSyncError = null;
            } else {
              _tmpCloudSyncError = _cursor.getString(_cursorIndexOfCloudSyncError);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Same 45-argument construction as every other read in the class.
            _item = new SleepReportEntity(_tmpId,_tmpSessionId,_tmpScore,_tmpMode,_tmpReportLevel,_tmpQualityGrade,_tmpQualityReasonCode,_tmpScoreAvailable,_tmpStableMetricAvailable,_tmpIncludeInTrends,_tmpSummary,_tmpFellAsleepAtMillis,_tmpWokeUpAtMillis,_tmpDurationMinutes,_tmpRecordDurationMinutes,_tmpFallAsleepMinutes,_tmpSleepEfficiency,_tmpDeepMinutes,_tmpLightMinutes,_tmpAwakeMinutes,_tmpCompareText,_tmpPhoneTurnSummary,_tmpNoiseSummary,_tmpPlayRecordSummary,_tmpHealthSummary,_tmpAvgNoiseDb,_tmpMaxNoiseDb,_tmpPhoneUsageCount,_tmpSignalCoveragePercent,_tmpStableAssessmentCoveragePercent,_tmpSleepOnsetDetected,_tmpUnknownMinutes,_tmpValidSignalMinutes,_tmpBedCoupledMinutes,_tmpMaxSignalGapMinutes,_tmpAlgorithmVersion,_tmpReportSchemaVersion,_tmpTimezone,_tmpLocalSleepDate,_tmpCloudSyncState,_tmpServerReportId,_tmpCloudSyncAttemptAtMillis,_tmpCloudSyncedAtMillis,_tmpCloudSyncError,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          // Empty when nothing after afterId is pending or due, which also ends the caller's
          // paging loop.
          return _result;
        } finally {
          _cursor.close();
          // The query object goes back to the pool after this single page read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Tells Room which type converters this DAO depends on; the list is empty because every column
  // maps directly to a String, int, long, boolean or Long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An immutable empty list; callers cannot add converters to it.
    return Collections.emptyList();
  }
}
