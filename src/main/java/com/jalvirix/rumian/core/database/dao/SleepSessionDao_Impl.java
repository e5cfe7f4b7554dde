/*
 * Persists and reads sleep-session records in the sleep_session table for the SleepSessionDao
 * interface, mapping each SleepSessionEntity to 29 columns and back. The constructor builds every
 * write helper once: an insertion adapter, an update adapter and three reusable UPDATE statements.
 * Each write acquires its helper, binds parameters, runs inside a transaction, and then releases
 * the helper. Reads take a pooled RoomSQLiteQuery, run it through CoroutinesRoom away from the
 * caller, and copy every cursor column into a new entity, looking each column up by name. A
 * session is treated as open while both userEndTimeMillis and endTimeMillis are NULL; the closing
 * statement, both timestamp updates and all active-session queries test that pair, and the
 * active-session queries also require status 'ACTIVE'. The two Flow methods re-run their query
 * after any write to the table.
 */
package com.jalvirix.rumian.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.SleepSessionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements every SleepSessionDao method against a single RoomDatabase. Every field is final and
 * set in the constructor, and the class keeps no mutable state of its own. Each call acquires the
 * statement or query it needs and hands it back when done, so instances carry nothing from one
 * call to the next.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SleepSessionDao_Impl implements SleepSessionDao {
  // Database that every adapter and shared statement below is built against. It also provides the
  // beginTransaction, setTransactionSuccessful and endTransaction calls used by the writes, and
  // the table-invalidation tracking that the two Flow methods depend on for re-running their
  // queries.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE and binds one whole entity per call; only insert uses it.
  // Its bind method fixes the parameter numbering for all 29 columns, so it must stay in step with
  // the column list in its query text.
  private final EntityInsertionAdapter<SleepSessionEntity> __insertionAdapterOfSleepSessionEntity;

  // Holds the compiled full-row UPDATE and binds 30 parameters per entity: the 29 columns followed
  // by the id again for the WHERE clause. Only update uses it.
  private final EntityDeletionOrUpdateAdapter<SleepSessionEntity> __updateAdapterOfSleepSessionEntity;

  // Reusable statement that closes every open session except one. A caller must acquire it, bind
  // all seven parameters, execute, and release it so the next caller can reuse the compiled
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfCloseOtherActiveSessions;

  // Reusable statement that writes lastSampleTimeMillis for one still-open session. It follows the
  // same acquire, bind, execute and release cycle as the other shared statements.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastSampleTime;

  // Reusable statement that writes lastHeartbeatTimeMillis for one still-open session, with the
  // same open-session guard and the same acquire and release cycle as the sample-time statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastHeartbeatTime;

  // Only wires the adapters and statement holders to the database and supplies their SQL through
  // createQuery overrides. Nothing is executed against the database here; each statement is
  // compiled when it is first used.
  public SleepSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepSessionEntity = new EntityInsertionAdapter<SleepSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here defines the parameter numbers used by bind below, so adding or
        // reordering a column means changing both together. nullif(?, 0) turns an id of 0 into
        // NULL; when id is the table's integer primary key, SQLite then assigns a fresh rowid,
        // while any non-zero id is stored as given. OR REPLACE means a row already holding that
        // id, or clashing on any other unique constraint, is deleted and replaced rather than
        // rejected.
        return "INSERT OR REPLACE INTO `sleep_session` (`id`,`startTimeMillis`,`endTimeMillis`,`durationMinutes`,`mode`,`contentType`,`contentId`,`contentTitle`,`mixTrackSnapshotJson`,`alarmEnabled`,`alarmHour24`,`alarmMinute`,`napMinutes`,`endReason`,`monitoringEnabled`,`monitorStartTimeMillis`,`monitorEndTimeMillis`,`fellAsleepAtMillis`,`wakeTriggeredAtMillis`,`wakeUpCount`,`phoneUsageCount`,`noiseEventCount`,`motionEventCount`,`userStartTimeMillis`,`userEndTimeMillis`,`status`,`lastSampleTimeMillis`,`lastHeartbeatTimeMillis`,`createdAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepSessionEntity entity) {
        // The raw id is bound even when it is 0, because the nullif wrapper around parameter 1
        // performs the 0-to-NULL step inside SQLite.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getStartTimeMillis());
        // Nullable properties arrive as boxed values. Each one is checked first and bound as SQL
        // NULL, because passing a null Long straight to bindLong would fail when it is unboxed.
        if (entity.getEndTimeMillis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getEndTimeMillis());
        }
        // durationMinutes is a primitive, so it is always bound as a number and never as NULL; a
        // freshly inserted open session therefore carries whatever duration the entity already
        // holds.
        statement.bindLong(4, entity.getDurationMinutes());
        if (entity.getMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMode());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(6);
        } else {
          // contentType is an Integer widened to long for binding; the readers below fetch it back
          // with getInt, so only values inside the int range round-trip unchanged.
          statement.bindLong(6, entity.getContentType());
        }
        if (entity.getContentId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getContentId());
        }
        if (entity.getContentTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getContentTitle());
        }
        if (entity.getMixTrackSnapshotJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMixTrackSnapshotJson());
        }
        // Booleans are stored as 1 for true and 0 for false. The readers decode any non-zero
        // integer as true, so a value of 2 written by other SQL would still read back as true.
        final int _tmp = entity.getAlarmEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getAlarmHour24() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getAlarmHour24());
        }
        if (entity.getAlarmMinute() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getAlarmMinute());
        }
        if (entity.getNapMinutes() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getNapMinutes());
        }
        if (entity.getEndReason() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getEndReason());
        }
        final int _tmp_1 = entity.getMonitoringEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getMonitorStartTimeMillis() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getMonitorStartTimeMillis());
        }
        if (entity.getMonitorEndTimeMillis() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getMonitorEndTimeMillis());
        }
        if (entity.getFellAsleepAtMillis() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getFellAsleepAtMillis());
        }
        if (entity.getWakeTriggeredAtMillis() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getWakeTriggeredAtMillis());
        }
        // The four counters and userStartTimeMillis are primitives and are always bound as
        // numbers. userStartTimeMillis is the base that the close statement subtracts from when it
        // computes durationMinutes.
        statement.bindLong(20, entity.getWakeUpCount());
        statement.bindLong(21, entity.getPhoneUsageCount());
        statement.bindLong(22, entity.getNoiseEventCount());
        statement.bindLong(23, entity.getMotionEventCount());
        statement.bindLong(24, entity.getUserStartTimeMillis());
        if (entity.getUserEndTimeMillis() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getUserEndTimeMillis());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(26);
        } else {
          // status is stored as plain text. The queries below match the exact literals 'ACTIVE'
          // and 'FINISHED', so a row is found by the active-session reads only if the string
          // written here is exactly 'ACTIVE'.
          statement.bindString(26, entity.getStatus());
        }
        if (entity.getLastSampleTimeMillis() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getLastSampleTimeMillis());
        }
        if (entity.getLastHeartbeatTimeMillis() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getLastHeartbeatTimeMillis());
        }
        // Parameter 29 is the last placeholder and pairs with createdAtMillis, the last column in
        // the insert list. A mismatch between the count of placeholders and bindings would leave a
        // column unbound.
        statement.bindLong(29, entity.getCreatedAtMillis());
      }
    };
    this.__updateAdapterOfSleepSessionEntity = new EntityDeletionOrUpdateAdapter<SleepSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation cancel only this statement's changes and raise an
        // error. The SET list also rewrites id, using the same value that is bound to the WHERE
        // clause, so update can never move a row to a new id. A WHERE id that matches no row
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `sleep_session` SET `id` = ?,`startTimeMillis` = ?,`endTimeMillis` = ?,`durationMinutes` = ?,`mode` = ?,`contentType` = ?,`contentId` = ?,`contentTitle` = ?,`mixTrackSnapshotJson` = ?,`alarmEnabled` = ?,`alarmHour24` = ?,`alarmMinute` = ?,`napMinutes` = ?,`endReason` = ?,`monitoringEnabled` = ?,`monitorStartTimeMillis` = ?,`monitorEndTimeMillis` = ?,`fellAsleepAtMillis` = ?,`wakeTriggeredAtMillis` = ?,`wakeUpCount` = ?,`phoneUsageCount` = ?,`noiseEventCount` = ?,`motionEventCount` = ?,`userStartTimeMillis` = ?,`userEndTimeMillis` = ?,`status` = ?,`lastSampleTimeMillis` = ?,`lastHeartbeatTimeMillis` = ?,`createdAtMillis` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepSessionEntity entity) {
        // Parameters 1 to 29 follow the SET list in the same order the insertion adapter uses.
        // Unlike the insert, id is bound directly with no nullif, so an entity with id 0 targets a
        // row whose id is literally 0.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getStartTimeMillis());
        if (entity.getEndTimeMillis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getEndTimeMillis());
        }
        statement.bindLong(4, entity.getDurationMinutes());
        if (entity.getMode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMode());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getContentType());
        }
        if (entity.getContentId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getContentId());
        }
        if (entity.getContentTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getContentTitle());
        }
        if (entity.getMixTrackSnapshotJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMixTrackSnapshotJson());
        }
        final int _tmp = entity.getAlarmEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getAlarmHour24() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getAlarmHour24());
        }
        if (entity.getAlarmMinute() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getAlarmMinute());
        }
        if (entity.getNapMinutes() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getNapMinutes());
        }
        if (entity.getEndReason() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getEndReason());
        }
        final int _tmp_1 = entity.getMonitoringEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getMonitorStartTimeMillis() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getMonitorStartTimeMillis());
        }
        if (entity.getMonitorEndTimeMillis() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getMonitorEndTimeMillis());
        }
        if (entity.getFellAsleepAtMillis() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getFellAsleepAtMillis());
        }
        if (entity.getWakeTriggeredAtMillis() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getWakeTriggeredAtMillis());
        }
        statement.bindLong(20, entity.getWakeUpCount());
        statement.bindLong(21, entity.getPhoneUsageCount());
        statement.bindLong(22, entity.getNoiseEventCount());
        statement.bindLong(23, entity.getMotionEventCount());
        statement.bindLong(24, entity.getUserStartTimeMillis());
        if (entity.getUserEndTimeMillis() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getUserEndTimeMillis());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getStatus());
        }
        if (entity.getLastSampleTimeMillis() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getLastSampleTimeMillis());
        }
        if (entity.getLastHeartbeatTimeMillis() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getLastHeartbeatTimeMillis());
        }
        statement.bindLong(29, entity.getCreatedAtMillis());
        // Parameter 30 feeds WHERE `id` = ? and must be the same entity id bound to parameter 1.
        // The row is therefore located by the id it already has, and all of its other columns are
        // overwritten.
        statement.bindLong(30, entity.getId());
      }
    };
    this.__preparedStmtOfCloseOtherActiveSessions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Closes every open row except one. endTimeMillis, userEndTimeMillis and
        // monitorEndTimeMillis all receive the same time, and status becomes 'FINISHED'. Duration
        // is the whole number of minutes since userStartTimeMillis, with a floor of 1. Example:
        // start 1,000,000 and end 1,150,000 gives 150,000 / 60000 = 2 by integer division, so 2
        // minutes. An end of 1,030,000 gives 0, which the CASE raises to 1, and an end before the
        // start gives a negative value, also raised to 1. Status is not part of the WHERE clause,
        // so every row with both end columns NULL is closed.
        final String _query = "\n"
                + "        UPDATE sleep_session\n"
                + "        SET\n"
                + "            endTimeMillis = ?,\n"
                + "            userEndTimeMillis = ?,\n"
                + "            durationMinutes = CASE\n"
                + "                WHEN CAST((? - userStartTimeMillis) / 60000 AS INTEGER) < 1 THEN 1\n"
                + "                ELSE CAST((? - userStartTimeMillis) / 60000 AS INTEGER)\n"
                + "            END,\n"
                + "            endReason = ?,\n"
                + "            monitorEndTimeMillis = ?,\n"
                + "            status = 'FINISHED'\n"
                + "        WHERE userEndTimeMillis IS NULL\n"
                + "          AND endTimeMillis IS NULL\n"
                + "          AND id != ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastSampleTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only lastSampleTimeMillis, and only while the session is open. Once either end
        // column has a value the WHERE clause matches no row, so late samples arriving after a
        // session ends leave the stored time untouched.
        final String _query = "\n"
                + "        UPDATE sleep_session\n"
                + "        SET lastSampleTimeMillis = ?\n"
                + "        WHERE id = ?\n"
                + "          AND userEndTimeMillis IS NULL\n"
                + "          AND endTimeMillis IS NULL\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastHeartbeatTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same open-session guard as the sample-time statement. Status is not checked, so
        // a row with both end columns NULL is updated whether or not its status is 'ACTIVE'.
        final String _query = "\n"
                + "        UPDATE sleep_session\n"
                + "        SET lastHeartbeatTimeMillis = ?\n"
                + "        WHERE id = ?\n"
                + "          AND userEndTimeMillis IS NULL\n"
                + "          AND endTimeMillis IS NULL\n"
                + "        ";
        return _query;
      }
    };
  }

  // Suspends the caller until the row is written and resumes it with the row id from
  // insertAndReturnId. For an id of 0, that is the key SQLite chose; otherwise it is normally the
  // id that was passed in. The true argument asks Room to run the callable in its transaction
  // context.
  @Override
  public Object insert(final SleepSessionEntity entity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The begin, mark-successful and end sequence makes the insert atomic. If
        // insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the work back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSleepSessionEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites all 29 columns of the row with the entity's id inside a transaction. Fields that
  // are not meant to change must still hold their stored values, typically from a fresh getById,
  // or they are replaced too; the timestamp statements are the narrower alternative for single
  // columns.
  @Override
  public Object update(final SleepSessionEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, but that value is dropped. The caller
          // cannot tell whether the id matched a row, and an update for a missing id completes
          // normally.
          __updateAdapterOfSleepSessionEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Ends every open session except keepSessionId at endTimeMillis and records endReason on each.
  // If keepSessionId matches no open row, for example because the kept session has not been
  // inserted yet, every open session is closed, so insert the session to keep before calling this.
  @Override
  public Object closeOtherActiveSessions(final long keepSessionId, final long endTimeMillis,
      final String endReason, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Parameters are bound before the transaction begins. The outer try/finally releases the
        // acquired statement even when beginTransaction or the update throws, so a failure does
        // not leave the shared statement checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfCloseOtherActiveSessions.acquire();
        int _argIndex = 1;
        // endTimeMillis fills five of the seven placeholders: parameters 1 and 2 are the two end
        // columns, 3 and 4 are both halves of the duration CASE, and 6, bound below, is
        // monitorEndTimeMillis. All of them must carry the same value for the stored duration to
        // match the stored end time.
        _stmt.bindLong(_argIndex, endTimeMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTimeMillis);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, endTimeMillis);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, endTimeMillis);
        _argIndex = 5;
        // A null endReason stores NULL in endReason on every row this call closes, rather than
        // keeping any reason a row already had.
        if (endReason == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, endReason);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, endTimeMillis);
        _argIndex = 7;
        // Parameter 7 feeds id != ?, which is the only thing that keeps the chosen session open.
        // Passing 0 excludes nothing if no row has id 0.
        _stmt.bindLong(_argIndex, keepSessionId);
        try {
          __db.beginTransaction();
          try {
            // The count of closed rows is discarded, so zero open rows is not an error and the
            // call completes normally whether it closed none, one or several sessions.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its holder after the transaction has ended, whether it
          // committed or rolled back, so the next closeOtherActiveSessions call can reuse it.
          __preparedStmtOfCloseOtherActiveSessions.release(_stmt);
        }
      }
    }, $completion);
  }

  // Records the time of the newest sample for one open session. It uses the same acquire, bind,
  // transaction and release order as closeOtherActiveSessions, and it suspends until the write is
  // committed.
  @Override
  public Object updateLastSampleTime(final long sessionId, final long sampleTimeMillis,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastSampleTime.acquire();
        int _argIndex = 1;
        // Parameter 1 is the new time and parameter 2 is the session id, matching the SET
        // placeholder followed by the WHERE placeholder in the statement text.
        _stmt.bindLong(_argIndex, sampleTimeMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        try {
          __db.beginTransaction();
          try {
            // An unknown id, or a session whose end columns are already set, updates zero rows.
            // That result is not reported, so the caller sees the same outcome as a successful
            // update.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back in the outer finally, after endTransaction, so the holder can
          // reuse it for the next sample even when this update failed.
          __preparedStmtOfUpdateLastSampleTime.release(_stmt);
        }
      }
    }, $completion);
  }

  // Records the newest heartbeat time for one open session. It mirrors updateLastSampleTime step
  // for step but writes lastHeartbeatTimeMillis, so the two timestamps can advance independently.
  @Override
  public Object updateLastHeartbeatTime(final long sessionId, final long heartbeatTimeMillis,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastHeartbeatTime.acquire();
        int _argIndex = 1;
        // The heartbeat time is bound first and the session id second, matching the SET-then-WHERE
        // order of the heartbeat statement.
        _stmt.bindLong(_argIndex, heartbeatTimeMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        try {
          __db.beginTransaction();
          try {
            // Executed inside the transaction begun just above. A row that is closed or missing
            // changes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releases the heartbeat statement regardless of outcome. Skipping this would leave the
          // holder's cached statement marked in use.
          __preparedStmtOfUpdateLastHeartbeatTime.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads one session by primary key and resumes the caller with the entity, or with null when no
  // row has that id. The query is bound here, before suspending, and the callable then runs it
  // once on a background context.
  @Override
  public Object getById(final long id, final Continuation<? super SleepSessionEntity> $completion) {
    // LIMIT 1 stops after the first match, so the result is at most one entity even if the WHERE
    // clause were ever to match several rows.
    final String _sql = "SELECT * FROM sleep_session WHERE id = ? LIMIT 1";
    // acquire hands out a pooled query object sized for one argument. It goes back to the pool
    // through release in the finally block below, and it must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // This signal is passed to CoroutinesRoom.execute so that cancelling the calling coroutine can
    // also cancel the database work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction, because a single SELECT needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepSessionEntity>() {
      @Override
      @Nullable
      public SleepSessionEntity call() throws Exception {
        // Runs the bound query. The false argument asks DBUtil not to copy the result into memory
        // first, so the cursor is read directly and must be closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so the order produced by SELECT
          // * does not matter. A column missing from the table makes getColumnIndexOrThrow throw,
          // instead of the code reading a wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMillis");
          final int _cursorIndexOfEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfEndReason = CursorUtil.getColumnIndexOrThrow(_cursor, "endReason");
          final int _cursorIndexOfMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringEnabled");
          final int _cursorIndexOfMonitorStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorStartTimeMillis");
          final int _cursorIndexOfMonitorEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorEndTimeMillis");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWakeTriggeredAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTriggeredAtMillis");
          final int _cursorIndexOfWakeUpCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeUpCount");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfNoiseEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseEventCount");
          final int _cursorIndexOfMotionEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "motionEventCount");
          final int _cursorIndexOfUserStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartTimeMillis");
          final int _cursorIndexOfUserEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userEndTimeMillis");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastSampleTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSampleTimeMillis");
          final int _cursorIndexOfLastHeartbeatTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHeartbeatTimeMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepSessionEntity _result;
          // moveToFirst returns false for an empty result, which selects the branch that returns
          // null. Otherwise only the first row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpStartTimeMillis;
            _tmpStartTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
            final Long _tmpEndTimeMillis;
            // Nullable columns are checked with isNull before they are read, so SQL NULL becomes a
            // Java null rather than the number a cursor would hand back for it.
            if (_cursor.isNull(_cursorIndexOfEndTimeMillis)) {
              _tmpEndTimeMillis = null;
            } else {
              _tmpEndTimeMillis = _cursor.getLong(_cursorIndexOfEndTimeMillis);
            }
            final int _tmpDurationMinutes;
            // durationMinutes is read as a primitive int. For a closed session, the close
            // statement has already stored at least 1 here.
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              // contentType comes back through getInt even though it is bound with bindLong, so it
              // is narrowed to int when read.
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final Long _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
            }
            final String _tmpContentTitle;
            if (_cursor.isNull(_cursorIndexOfContentTitle)) {
              _tmpContentTitle = null;
            } else {
              _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            // Any non-zero stored integer decodes as true, matching the 1/0 encoding used by both
            // adapters.
            _tmpAlarmEnabled = _tmp != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              _tmpAlarmHour24 = _cursor.getInt(_cursorIndexOfAlarmHour24);
            }
            final Integer _tmpAlarmMinute;
            if (_cursor.isNull(_cursorIndexOfAlarmMinute)) {
              _tmpAlarmMinute = null;
            } else {
              _tmpAlarmMinute = _cursor.getInt(_cursorIndexOfAlarmMinute);
            }
            final Integer _tmpNapMinutes;
            if (_cursor.isNull(_cursorIndexOfNapMinutes)) {
              _tmpNapMinutes = null;
            } else {
              _tmpNapMinutes = _cursor.getInt(_cursorIndexOfNapMinutes);
            }
            final String _tmpEndReason;
            if (_cursor.isNull(_cursorIndexOfEndReason)) {
              _tmpEndReason = null;
            } else {
              _tmpEndReason = _cursor.getString(_cursorIndexOfEndReason);
            }
            final boolean _tmpMonitoringEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMonitoringEnabled);
            _tmpMonitoringEnabled = _tmp_1 != 0;
            final Long _tmpMonitorStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorStartTimeMillis)) {
              _tmpMonitorStartTimeMillis = null;
            } else {
              _tmpMonitorStartTimeMillis = _cursor.getLong(_cursorIndexOfMonitorStartTimeMillis);
            }
            final Long _tmpMonitorEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorEndTimeMillis)) {
              _tmpMonitorEndTimeMillis = null;
            } else {
              _tmpMonitorEndTimeMillis = _cursor.getLong(_cursorIndexOfMonitorEndTimeMillis);
            }
            final Long _tmpFellAsleepAtMillis;
            if (_cursor.isNull(_cursorIndexOfFellAsleepAtMillis)) {
              _tmpFellAsleepAtMillis = null;
            } else {
              _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            }
            final Long _tmpWakeTriggeredAtMillis;
            if (_cursor.isNull(_cursorIndexOfWakeTriggeredAtMillis)) {
              _tmpWakeTriggeredAtMillis = null;
            } else {
              _tmpWakeTriggeredAtMillis = _cursor.getLong(_cursorIndexOfWakeTriggeredAtMillis);
            }
            final int _tmpWakeUpCount;
            _tmpWakeUpCount = _cursor.getInt(_cursorIndexOfWakeUpCount);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpNoiseEventCount;
            _tmpNoiseEventCount = _cursor.getInt(_cursorIndexOfNoiseEventCount);
            final int _tmpMotionEventCount;
            _tmpMotionEventCount = _cursor.getInt(_cursorIndexOfMotionEventCount);
            final long _tmpUserStartTimeMillis;
            _tmpUserStartTimeMillis = _cursor.getLong(_cursorIndexOfUserStartTimeMillis);
            final Long _tmpUserEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfUserEndTimeMillis)) {
              _tmpUserEndTimeMillis = null;
            } else {
              _tmpUserEndTimeMillis = _cursor.getLong(_cursorIndexOfUserEndTimeMillis);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final Long _tmpLastSampleTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastSampleTimeMillis)) {
              _tmpLastSampleTimeMillis = null;
            } else {
              _tmpLastSampleTimeMillis = _cursor.getLong(_cursorIndexOfLastSampleTimeMillis);
            }
            final Long _tmpLastHeartbeatTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastHeartbeatTimeMillis)) {
              _tmpLastHeartbeatTimeMillis = null;
            } else {
              _tmpLastHeartbeatTimeMillis = _cursor.getLong(_cursorIndexOfLastHeartbeatTimeMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Values are passed to the entity constructor by position, in the same order as the
            // insert's column list. Reordering the entity's constructor parameters therefore
            // requires reordering this call.
            _result = new SleepSessionEntity(_tmpId,_tmpStartTimeMillis,_tmpEndTimeMillis,_tmpDurationMinutes,_tmpMode,_tmpContentType,_tmpContentId,_tmpContentTitle,_tmpMixTrackSnapshotJson,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpEndReason,_tmpMonitoringEnabled,_tmpMonitorStartTimeMillis,_tmpMonitorEndTimeMillis,_tmpFellAsleepAtMillis,_tmpWakeTriggeredAtMillis,_tmpWakeUpCount,_tmpPhoneUsageCount,_tmpNoiseEventCount,_tmpMotionEventCount,_tmpUserStartTimeMillis,_tmpUserEndTimeMillis,_tmpStatus,_tmpLastSampleTimeMillis,_tmpLastHeartbeatTimeMillis,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are released here, because getById runs its query
          // only once. The query object cannot be reused after this point.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the row for id when collection starts and again after each write to sleep_session,
  // including writes to other rows. The callable returns null while no row has that id, and it
  // emits again if the row later appears.
  @Override
  public Flow<SleepSessionEntity> observeById(final long id) {
    final String _sql = "SELECT * FROM sleep_session WHERE id = ? LIMIT 1";
    // Bound once when the Flow is built, so every re-run of the callable below reads the same id
    // from the same pooled query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table name array tells Room which invalidations re-run the callable. false means each
    // re-run reads without a transaction. Nothing executes until the Flow is collected.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_session"}, new Callable<SleepSessionEntity>() {
      @Override
      @Nullable
      public SleepSessionEntity call() throws Exception {
        // A new cursor is opened on every re-run; the pooled query it comes from stays the same
        // across re-runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMillis");
          final int _cursorIndexOfEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfEndReason = CursorUtil.getColumnIndexOrThrow(_cursor, "endReason");
          final int _cursorIndexOfMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringEnabled");
          final int _cursorIndexOfMonitorStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorStartTimeMillis");
          final int _cursorIndexOfMonitorEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorEndTimeMillis");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWakeTriggeredAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTriggeredAtMillis");
          final int _cursorIndexOfWakeUpCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeUpCount");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfNoiseEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseEventCount");
          final int _cursorIndexOfMotionEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "motionEventCount");
          final int _cursorIndexOfUserStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartTimeMillis");
          final int _cursorIndexOfUserEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userEndTimeMillis");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastSampleTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSampleTimeMillis");
          final int _cursorIndexOfLastHeartbeatTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHeartbeatTimeMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpStartTimeMillis;
            _tmpStartTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
            final Long _tmpEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfEndTimeMillis)) {
              _tmpEndTimeMillis = null;
            } else {
              _tmpEndTimeMillis = _cursor.getLong(_cursorIndexOfEndTimeMillis);
            }
            final int _tmpDurationMinutes;
            // Read as an int, the same way getById reads it. The open-session rows that this Flow
            // can emit keep the duration they held before closing.
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final Long _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
            }
            final String _tmpContentTitle;
            if (_cursor.isNull(_cursorIndexOfContentTitle)) {
              _tmpContentTitle = null;
            } else {
              _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            _tmpAlarmEnabled = _tmp != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              _tmpAlarmHour24 = _cursor.getInt(_cursorIndexOfAlarmHour24);
            }
            final Integer _tmpAlarmMinute;
            if (_cursor.isNull(_cursorIndexOfAlarmMinute)) {
              _tmpAlarmMinute = null;
            } else {
              _tmpAlarmMinute = _cursor.getInt(_cursorIndexOfAlarmMinute);
            }
            final Integer _tmpNapMinutes;
            if (_cursor.isNull(_cursorIndexOfNapMinutes)) {
              _tmpNapMinutes = null;
            } else {
              _tmpNapMinutes = _cursor.getInt(_cursorIndexOfNapMinutes);
            }
            final String _tmpEndReason;
            if (_cursor.isNull(_cursorIndexOfEndReason)) {
              _tmpEndReason = null;
            } else {
              _tmpEndReason = _cursor.getString(_cursorIndexOfEndReason);
            }
            final boolean _tmpMonitoringEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMonitoringEnabled);
            _tmpMonitoringEnabled = _tmp_1 != 0;
            final Long _tmpMonitorStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorStartTimeMillis)) {
              _tmpMonitorStartTimeMillis = null;
            } else {
              _tmpMonitorStartTimeMillis = _cursor.getLong(_cursorIndexOfMonitorStartTimeMillis);
            }
            final Long _tmpMonitorEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorEndTimeMillis)) {
              _tmpMonitorEndTimeMillis = null;
            } else {
              _tmpMonitorEndTimeMillis = _cursor.getLong(_cursorIndexOfMonitorEndTimeMillis);
            }
            final Long _tmpFellAsleepAtMillis;
            if (_cursor.isNull(_cursorIndexOfFellAsleepAtMillis)) {
              _tmpFellAsleepAtMillis = null;
            } else {
              _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            }
            final Long _tmpWakeTriggeredAtMillis;
            if (_cursor.isNull(_cursorIndexOfWakeTriggeredAtMillis)) {
              _tmpWakeTriggeredAtMillis = null;
            } else {
              _tmpWakeTriggeredAtMillis = _cursor.getLong(_cursorIndexOfWakeTriggeredAtMillis);
            }
            final int _tmpWakeUpCount;
            _tmpWakeUpCount = _cursor.getInt(_cursorIndexOfWakeUpCount);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpNoiseEventCount;
            _tmpNoiseEventCount = _cursor.getInt(_cursorIndexOfNoiseEventCount);
            final int _tmpMotionEventCount;
            _tmpMotionEventCount = _cursor.getInt(_cursorIndexOfMotionEventCount);
            final long _tmpUserStartTimeMillis;
            _tmpUserStartTimeMillis = _cursor.getLong(_cursorIndexOfUserStartTimeMillis);
            final Long _tmpUserEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfUserEndTimeMillis)) {
              _tmpUserEndTimeMillis = null;
            } else {
              _tmpUserEndTimeMillis = _cursor.getLong(_cursorIndexOfUserEndTimeMillis);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final Long _tmpLastSampleTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastSampleTimeMillis)) {
              _tmpLastSampleTimeMillis = null;
            } else {
              _tmpLastSampleTimeMillis = _cursor.getLong(_cursorIndexOfLastSampleTimeMillis);
            }
            final Long _tmpLastHeartbeatTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastHeartbeatTimeMillis)) {
              _tmpLastHeartbeatTimeMillis = null;
            } else {
              _tmpLastHeartbeatTimeMillis = _cursor.getLong(_cursorIndexOfLastHeartbeatTimeMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _result = new SleepSessionEntity(_tmpId,_tmpStartTimeMillis,_tmpEndTimeMillis,_tmpDurationMinutes,_tmpMode,_tmpContentType,_tmpContentId,_tmpContentTitle,_tmpMixTrackSnapshotJson,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpEndReason,_tmpMonitoringEnabled,_tmpMonitorStartTimeMillis,_tmpMonitorEndTimeMillis,_tmpFellAsleepAtMillis,_tmpWakeTriggeredAtMillis,_tmpWakeUpCount,_tmpPhoneUsageCount,_tmpNoiseEventCount,_tmpMotionEventCount,_tmpUserStartTimeMillis,_tmpUserEndTimeMillis,_tmpStatus,_tmpLastSampleTimeMillis,_tmpLastHeartbeatTimeMillis,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The query must stay alive because the Flow
          // may call call() again after the next invalidation.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage-collected. The Flow can
      // invoke call() any number of times until collection stops, so there is no earlier point
      // that marks the query's last use.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the nearest earlier finished session of the same mode for comparison, or null. Here
  // "earlier" means the highest id below sessionId, not the latest start time.
  @Override
  public Object getPreviousComparableSession(final long sessionId, final String mode,
      final Continuation<? super SleepSessionEntity> $completion) {
    // durationMinutes > 0 skips rows whose duration is zero or negative; sessions closed by
    // closeOtherActiveSessions store at least 1 and therefore pass. Example: with same-mode
    // FINISHED rows 3, 5 and 8 and a sessionId of 8, row 5 is returned.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session\n"
            + "        WHERE id < ?\n"
            + "          AND mode = ?\n"
            + "          AND status = 'FINISHED'\n"
            + "          AND durationMinutes > 0\n"
            + "        ORDER BY id DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    // The pool is asked for a query with two argument slots, matching the two placeholders: the id
    // bound and the mode.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // sessionId only sets the upper bound for the ids searched and does not need to exist in the
    // table.
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    // A null mode is bound as SQL NULL, and mode = NULL is never true in SQL. A null mode
    // therefore always yields null rather than matching sessions that have no mode.
    if (mode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mode);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Uses the same cancellable, transaction-free execution as getById, with the signal created
    // just above.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepSessionEntity>() {
      @Override
      @Nullable
      public SleepSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMillis");
          final int _cursorIndexOfEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfEndReason = CursorUtil.getColumnIndexOrThrow(_cursor, "endReason");
          final int _cursorIndexOfMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringEnabled");
          final int _cursorIndexOfMonitorStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorStartTimeMillis");
          final int _cursorIndexOfMonitorEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorEndTimeMillis");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWakeTriggeredAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTriggeredAtMillis");
          final int _cursorIndexOfWakeUpCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeUpCount");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfNoiseEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseEventCount");
          final int _cursorIndexOfMotionEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "motionEventCount");
          final int _cursorIndexOfUserStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartTimeMillis");
          final int _cursorIndexOfUserEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userEndTimeMillis");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastSampleTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSampleTimeMillis");
          final int _cursorIndexOfLastHeartbeatTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHeartbeatTimeMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepSessionEntity _result;
          // LIMIT 1 guarantees at most one row, so only the first position is read and any further
          // rows are not examined.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpStartTimeMillis;
            _tmpStartTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
            final Long _tmpEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfEndTimeMillis)) {
              _tmpEndTimeMillis = null;
            } else {
              _tmpEndTimeMillis = _cursor.getLong(_cursorIndexOfEndTimeMillis);
            }
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final Long _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
            }
            final String _tmpContentTitle;
            if (_cursor.isNull(_cursorIndexOfContentTitle)) {
              _tmpContentTitle = null;
            } else {
              _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            _tmpAlarmEnabled = _tmp != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              _tmpAlarmHour24 = _cursor.getInt(_cursorIndexOfAlarmHour24);
            }
            final Integer _tmpAlarmMinute;
            if (_cursor.isNull(_cursorIndexOfAlarmMinute)) {
              _tmpAlarmMinute = null;
            } else {
              _tmpAlarmMinute = _cursor.getInt(_cursorIndexOfAlarmMinute);
            }
            final Integer _tmpNapMinutes;
            if (_cursor.isNull(_cursorIndexOfNapMinutes)) {
              _tmpNapMinutes = null;
            } else {
              _tmpNapMinutes = _cursor.getInt(_cursorIndexOfNapMinutes);
            }
            final String _tmpEndReason;
            if (_cursor.isNull(_cursorIndexOfEndReason)) {
              _tmpEndReason = null;
            } else {
              _tmpEndReason = _cursor.getString(_cursorIndexOfEndReason);
            }
            final boolean _tmpMonitoringEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMonitoringEnabled);
            _tmpMonitoringEnabled = _tmp_1 != 0;
            final Long _tmpMonitorStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorStartTimeMillis)) {
              _tmpMonitorStartTimeMillis = null;
            } else {
              _tmpMonitorStartTimeMillis = _cursor.getLong(_cursorIndexOfMonitorStartTimeMillis);
            }
            final Long _tmpMonitorEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorEndTimeMillis)) {
              _tmpMonitorEndTimeMillis = null;
            } else {
              _tmpMonitorEndTimeMillis = _cursor.getLong(_cursorIndexOfMonitorEndTimeMillis);
            }
            final Long _tmpFellAsleepAtMillis;
            if (_cursor.isNull(_cursorIndexOfFellAsleepAtMillis)) {
              _tmpFellAsleepAtMillis = null;
            } else {
              _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            }
            final Long _tmpWakeTriggeredAtMillis;
            if (_cursor.isNull(_cursorIndexOfWakeTriggeredAtMillis)) {
              _tmpWakeTriggeredAtMillis = null;
            } else {
              _tmpWakeTriggeredAtMillis = _cursor.getLong(_cursorIndexOfWakeTriggeredAtMillis);
            }
            final int _tmpWakeUpCount;
            _tmpWakeUpCount = _cursor.getInt(_cursorIndexOfWakeUpCount);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpNoiseEventCount;
            _tmpNoiseEventCount = _cursor.getInt(_cursorIndexOfNoiseEventCount);
            final int _tmpMotionEventCount;
            _tmpMotionEventCount = _cursor.getInt(_cursorIndexOfMotionEventCount);
            final long _tmpUserStartTimeMillis;
            _tmpUserStartTimeMillis = _cursor.getLong(_cursorIndexOfUserStartTimeMillis);
            final Long _tmpUserEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfUserEndTimeMillis)) {
              _tmpUserEndTimeMillis = null;
            } else {
              _tmpUserEndTimeMillis = _cursor.getLong(_cursorIndexOfUserEndTimeMillis);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final Long _tmpLastSampleTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastSampleTimeMillis)) {
              _tmpLastSampleTimeMillis = null;
            } else {
              _tmpLastSampleTimeMillis = _cursor.getLong(_cursorIndexOfLastSampleTimeMillis);
            }
            final Long _tmpLastHeartbeatTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastHeartbeatTimeMillis)) {
              _tmpLastHeartbeatTimeMillis = null;
            } else {
              _tmpLastHeartbeatTimeMillis = _cursor.getLong(_cursorIndexOfLastHeartbeatTimeMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // The entity is assembled from the row the ORDER BY picked, with the highest
            // qualifying id, and it is detached from the database: changing it has no effect
            // unless it is passed to update.
            _result = new SleepSessionEntity(_tmpId,_tmpStartTimeMillis,_tmpEndTimeMillis,_tmpDurationMinutes,_tmpMode,_tmpContentType,_tmpContentId,_tmpContentTitle,_tmpMixTrackSnapshotJson,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpEndReason,_tmpMonitoringEnabled,_tmpMonitorStartTimeMillis,_tmpMonitorEndTimeMillis,_tmpFellAsleepAtMillis,_tmpWakeTriggeredAtMillis,_tmpWakeUpCount,_tmpPhoneUsageCount,_tmpNoiseEventCount,_tmpMotionEventCount,_tmpUserStartTimeMillis,_tmpUserEndTimeMillis,_tmpStatus,_tmpLastSampleTimeMillis,_tmpLastHeartbeatTimeMillis,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Cursor and query are released together because this read runs only once, just as in
          // getById.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the open session with status 'ACTIVE' that has the highest id, or null. An open row
  // with any other status is skipped here, even though closeOtherActiveSessions and the timestamp
  // updates still treat it as open.
  @Override
  public Object getLatestActiveSession(final Continuation<? super SleepSessionEntity> $completion) {
    // All three conditions must hold. A session closed by closeOtherActiveSessions fails all three
    // at once: both end columns are set and its status is 'FINISHED'.
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session\n"
            + "        WHERE userEndTimeMillis IS NULL\n"
            + "          AND endTimeMillis IS NULL\n"
            + "          AND status = 'ACTIVE'\n"
            + "        ORDER BY id DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    // The query takes no arguments, so nothing is bound, but the pooled object still has to be
    // returned in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepSessionEntity>() {
      @Override
      @Nullable
      public SleepSessionEntity call() throws Exception {
        // Runs the fixed query each time the method is called. The result reflects the table at
        // that moment, and the method does not watch for later changes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMillis");
          final int _cursorIndexOfEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfEndReason = CursorUtil.getColumnIndexOrThrow(_cursor, "endReason");
          final int _cursorIndexOfMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringEnabled");
          final int _cursorIndexOfMonitorStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorStartTimeMillis");
          final int _cursorIndexOfMonitorEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorEndTimeMillis");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWakeTriggeredAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTriggeredAtMillis");
          final int _cursorIndexOfWakeUpCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeUpCount");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfNoiseEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseEventCount");
          final int _cursorIndexOfMotionEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "motionEventCount");
          final int _cursorIndexOfUserStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartTimeMillis");
          final int _cursorIndexOfUserEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userEndTimeMillis");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastSampleTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSampleTimeMillis");
          final int _cursorIndexOfLastHeartbeatTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHeartbeatTimeMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final SleepSessionEntity _result;
          // Builds an entity only when a row qualified. Otherwise the method returns null, which
          // is also the result when the table is empty.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpStartTimeMillis;
            _tmpStartTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
            final Long _tmpEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfEndTimeMillis)) {
              _tmpEndTimeMillis = null;
            } else {
              _tmpEndTimeMillis = _cursor.getLong(_cursorIndexOfEndTimeMillis);
            }
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final Long _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
            }
            final String _tmpContentTitle;
            if (_cursor.isNull(_cursorIndexOfContentTitle)) {
              _tmpContentTitle = null;
            } else {
              _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            _tmpAlarmEnabled = _tmp != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              _tmpAlarmHour24 = _cursor.getInt(_cursorIndexOfAlarmHour24);
            }
            final Integer _tmpAlarmMinute;
            if (_cursor.isNull(_cursorIndexOfAlarmMinute)) {
              _tmpAlarmMinute = null;
            } else {
              _tmpAlarmMinute = _cursor.getInt(_cursorIndexOfAlarmMinute);
            }
            final Integer _tmpNapMinutes;
            if (_cursor.isNull(_cursorIndexOfNapMinutes)) {
              _tmpNapMinutes = null;
            } else {
              _tmpNapMinutes = _cursor.getInt(_cursorIndexOfNapMinutes);
            }
            final String _tmpEndReason;
            if (_cursor.isNull(_cursorIndexOfEndReason)) {
              _tmpEndReason = null;
            } else {
              _tmpEndReason = _cursor.getString(_cursorIndexOfEndReason);
            }
            final boolean _tmpMonitoringEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMonitoringEnabled);
            _tmpMonitoringEnabled = _tmp_1 != 0;
            final Long _tmpMonitorStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorStartTimeMillis)) {
              _tmpMonitorStartTimeMillis = null;
            } else {
              _tmpMonitorStartTimeMillis = _cursor.getLong(_cursorIndexOfMonitorStartTimeMillis);
            }
            final Long _tmpMonitorEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorEndTimeMillis)) {
              _tmpMonitorEndTimeMillis = null;
            } else {
              _tmpMonitorEndTimeMillis = _cursor.getLong(_cursorIndexOfMonitorEndTimeMillis);
            }
            final Long _tmpFellAsleepAtMillis;
            if (_cursor.isNull(_cursorIndexOfFellAsleepAtMillis)) {
              _tmpFellAsleepAtMillis = null;
            } else {
              _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            }
            final Long _tmpWakeTriggeredAtMillis;
            if (_cursor.isNull(_cursorIndexOfWakeTriggeredAtMillis)) {
              _tmpWakeTriggeredAtMillis = null;
            } else {
              _tmpWakeTriggeredAtMillis = _cursor.getLong(_cursorIndexOfWakeTriggeredAtMillis);
            }
            final int _tmpWakeUpCount;
            _tmpWakeUpCount = _cursor.getInt(_cursorIndexOfWakeUpCount);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpNoiseEventCount;
            _tmpNoiseEventCount = _cursor.getInt(_cursorIndexOfNoiseEventCount);
            final int _tmpMotionEventCount;
            _tmpMotionEventCount = _cursor.getInt(_cursorIndexOfMotionEventCount);
            final long _tmpUserStartTimeMillis;
            _tmpUserStartTimeMillis = _cursor.getLong(_cursorIndexOfUserStartTimeMillis);
            final Long _tmpUserEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfUserEndTimeMillis)) {
              _tmpUserEndTimeMillis = null;
            } else {
              _tmpUserEndTimeMillis = _cursor.getLong(_cursorIndexOfUserEndTimeMillis);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final Long _tmpLastSampleTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastSampleTimeMillis)) {
              _tmpLastSampleTimeMillis = null;
            } else {
              _tmpLastSampleTimeMillis = _cursor.getLong(_cursorIndexOfLastSampleTimeMillis);
            }
            final Long _tmpLastHeartbeatTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastHeartbeatTimeMillis)) {
              _tmpLastHeartbeatTimeMillis = null;
            } else {
              _tmpLastHeartbeatTimeMillis = _cursor.getLong(_cursorIndexOfLastHeartbeatTimeMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _result = new SleepSessionEntity(_tmpId,_tmpStartTimeMillis,_tmpEndTimeMillis,_tmpDurationMinutes,_tmpMode,_tmpContentType,_tmpContentId,_tmpContentTitle,_tmpMixTrackSnapshotJson,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpEndReason,_tmpMonitoringEnabled,_tmpMonitorStartTimeMillis,_tmpMonitorEndTimeMillis,_tmpFellAsleepAtMillis,_tmpWakeTriggeredAtMillis,_tmpWakeUpCount,_tmpPhoneUsageCount,_tmpNoiseEventCount,_tmpMotionEventCount,_tmpUserStartTimeMillis,_tmpUserEndTimeMillis,_tmpStatus,_tmpLastSampleTimeMillis,_tmpLastHeartbeatTimeMillis,_tmpCreatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query after the single read, so a later call acquires a fresh one.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Applies the same filter as getLatestActiveSession but selects only id, so each re-run reads
  // one value instead of building an entity. It emits after every write to sleep_session and
  // yields null while no session qualifies.
  @Override
  public Flow<Long> observeLatestActiveSessionId() {
    final String _sql = "\n"
            + "        SELECT id FROM sleep_session\n"
            + "        WHERE userEndTimeMillis IS NULL\n"
            + "          AND endTimeMillis IS NULL\n"
            + "          AND status = 'ACTIVE'\n"
            + "        ORDER BY id DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    // Acquired once for the lifetime of the Flow and released only by finalize below, because each
    // invalidation re-runs call() on this same query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any write to sleep_session re-runs the query, so collectors may receive the same id several
    // times in a row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_session"}, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // Column index 0 is read directly because the SELECT lists only id; no lookup by name is
          // needed.
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // The isNull check keeps the boxed result able to carry a NULL id value instead of
            // turning it into a number.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes only the cursor after each run, leaving the query ready for the next
          // invalidation.
          _cursor.close();
        }
      }

      // Releases the pooled query once this callable is garbage-collected, which happens only
      // after the Flow is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists every open session with status 'ACTIVE', newest id first. When none match, it returns an
  // empty list rather than null.
  @Override
  public Object getActiveSessions(final Continuation<? super List<SleepSessionEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session\n"
            + "        WHERE userEndTimeMillis IS NULL\n"
            + "          AND endTimeMillis IS NULL\n"
            + "          AND status = 'ACTIVE'\n"
            + "        ORDER BY id DESC\n"
            + "        ";
    // No arguments are bound. The query object is still pooled and is returned in the finally
    // block after the list is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepSessionEntity>>() {
      @Override
      @NonNull
      public List<SleepSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMillis");
          final int _cursorIndexOfEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMillis");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfEndReason = CursorUtil.getColumnIndexOrThrow(_cursor, "endReason");
          final int _cursorIndexOfMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringEnabled");
          final int _cursorIndexOfMonitorStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorStartTimeMillis");
          final int _cursorIndexOfMonitorEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "monitorEndTimeMillis");
          final int _cursorIndexOfFellAsleepAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "fellAsleepAtMillis");
          final int _cursorIndexOfWakeTriggeredAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeTriggeredAtMillis");
          final int _cursorIndexOfWakeUpCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeUpCount");
          final int _cursorIndexOfPhoneUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneUsageCount");
          final int _cursorIndexOfNoiseEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noiseEventCount");
          final int _cursorIndexOfMotionEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "motionEventCount");
          final int _cursorIndexOfUserStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userStartTimeMillis");
          final int _cursorIndexOfUserEndTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "userEndTimeMillis");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLastSampleTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSampleTimeMillis");
          final int _cursorIndexOfLastHeartbeatTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHeartbeatTimeMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // The list is pre-sized from the cursor's row count so that adding every row does not
          // force it to grow.
          final List<SleepSessionEntity> _result = new ArrayList<SleepSessionEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row in id-descending
          // order and the loop runs zero times on an empty result.
          while (_cursor.moveToNext()) {
            final SleepSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpStartTimeMillis;
            _tmpStartTimeMillis = _cursor.getLong(_cursorIndexOfStartTimeMillis);
            final Long _tmpEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfEndTimeMillis)) {
              _tmpEndTimeMillis = null;
            } else {
              _tmpEndTimeMillis = _cursor.getLong(_cursorIndexOfEndTimeMillis);
            }
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final Long _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
            }
            final String _tmpContentTitle;
            if (_cursor.isNull(_cursorIndexOfContentTitle)) {
              _tmpContentTitle = null;
            } else {
              _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            _tmpAlarmEnabled = _tmp != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              _tmpAlarmHour24 = _cursor.getInt(_cursorIndexOfAlarmHour24);
            }
            final Integer _tmpAlarmMinute;
            if (_cursor.isNull(_cursorIndexOfAlarmMinute)) {
              _tmpAlarmMinute = null;
            } else {
              _tmpAlarmMinute = _cursor.getInt(_cursorIndexOfAlarmMinute);
            }
            final Integer _tmpNapMinutes;
            if (_cursor.isNull(_cursorIndexOfNapMinutes)) {
              _tmpNapMinutes = null;
            } else {
              _tmpNapMinutes = _cursor.getInt(_cursorIndexOfNapMinutes);
            }
            final String _tmpEndReason;
            if (_cursor.isNull(_cursorIndexOfEndReason)) {
              _tmpEndReason = null;
            } else {
              _tmpEndReason = _cursor.getString(_cursorIndexOfEndReason);
            }
            final boolean _tmpMonitoringEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMonitoringEnabled);
            _tmpMonitoringEnabled = _tmp_1 != 0;
            final Long _tmpMonitorStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorStartTimeMillis)) {
              _tmpMonitorStartTimeMillis = null;
            } else {
              _tmpMonitorStartTimeMillis = _cursor.getLong(_cursorIndexOfMonitorStartTimeMillis);
            }
            final Long _tmpMonitorEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfMonitorEndTimeMillis)) {
              _tmpMonitorEndTimeMillis = null;
            } else {
              _tmpMonitorEndTimeMillis = _cursor.getLong(_cursorIndexOfMonitorEndTimeMillis);
            }
            final Long _tmpFellAsleepAtMillis;
            if (_cursor.isNull(_cursorIndexOfFellAsleepAtMillis)) {
              _tmpFellAsleepAtMillis = null;
            } else {
              _tmpFellAsleepAtMillis = _cursor.getLong(_cursorIndexOfFellAsleepAtMillis);
            }
            final Long _tmpWakeTriggeredAtMillis;
            if (_cursor.isNull(_cursorIndexOfWakeTriggeredAtMillis)) {
              _tmpWakeTriggeredAtMillis = null;
            } else {
              _tmpWakeTriggeredAtMillis = _cursor.getLong(_cursorIndexOfWakeTriggeredAtMillis);
            }
            final int _tmpWakeUpCount;
            _tmpWakeUpCount = _cursor.getInt(_cursorIndexOfWakeUpCount);
            final int _tmpPhoneUsageCount;
            _tmpPhoneUsageCount = _cursor.getInt(_cursorIndexOfPhoneUsageCount);
            final int _tmpNoiseEventCount;
            _tmpNoiseEventCount = _cursor.getInt(_cursorIndexOfNoiseEventCount);
            final int _tmpMotionEventCount;
            _tmpMotionEventCount = _cursor.getInt(_cursorIndexOfMotionEventCount);
            final long _tmpUserStartTimeMillis;
            _tmpUserStartTimeMillis = _cursor.getLong(_cursorIndexOfUserStartTimeMillis);
            final Long _tmpUserEndTimeMillis;
            if (_cursor.isNull(_cursorIndexOfUserEndTimeMillis)) {
              _tmpUserEndTimeMillis = null;
            } else {
              _tmpUserEndTimeMillis = _cursor.getLong(_cursorIndexOfUserEndTimeMillis);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final Long _tmpLastSampleTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastSampleTimeMillis)) {
              _tmpLastSampleTimeMillis = null;
            } else {
              _tmpLastSampleTimeMillis = _cursor.getLong(_cursorIndexOfLastSampleTimeMillis);
            }
            final Long _tmpLastHeartbeatTimeMillis;
            if (_cursor.isNull(_cursorIndexOfLastHeartbeatTimeMillis)) {
              _tmpLastHeartbeatTimeMillis = null;
            } else {
              _tmpLastHeartbeatTimeMillis = _cursor.getLong(_cursorIndexOfLastHeartbeatTimeMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Each row becomes a new, independent entity, so two entries never share state, and
            // changing one does not alter the database until it is written back.
            _item = new SleepSessionEntity(_tmpId,_tmpStartTimeMillis,_tmpEndTimeMillis,_tmpDurationMinutes,_tmpMode,_tmpContentType,_tmpContentId,_tmpContentTitle,_tmpMixTrackSnapshotJson,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpEndReason,_tmpMonitoringEnabled,_tmpMonitorStartTimeMillis,_tmpMonitorEndTimeMillis,_tmpFellAsleepAtMillis,_tmpWakeTriggeredAtMillis,_tmpWakeUpCount,_tmpPhoneUsageCount,_tmpNoiseEventCount,_tmpMotionEventCount,_tmpUserStartTimeMillis,_tmpUserEndTimeMillis,_tmpStatus,_tmpLastSampleTimeMillis,_tmpLastHeartbeatTimeMillis,_tmpCreatedAtMillis);
            // Entries are appended in cursor order, so index 0 holds the active session with the
            // highest id, the same row getLatestActiveSession returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releases the cursor and pooled query after the list is complete. The returned list
          // does not depend on either of them.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a primitive, a boxed number, a boolean or a
  // String, so this DAO needs no type converters registered with the database.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
