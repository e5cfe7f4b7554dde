/*
 * Persists and queries play records of the sleep_session_play_record table through one
 * RoomDatabase, mapping its 35 columns to and from SleepSessionPlayRecordEntity. Inserts bind an
 * entity into an INSERT OR IGNORE statement. Updates rewrite every column of the row with the same
 * id. Two reusable DELETE statements prune a session's short closed records or its oldest rows.
 * Reads run SELECT * queries and rebuild entities column by column, either once per suspend call
 * or again on every change to the table through a Flow. startOrResume, close and
 * closeAllActiveForSession run the interface's default bodies inside one transaction, so any DAO
 * calls made within them commit or roll back together.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Instances keep no state besides the database and the statement holders built in the constructor,
 * so one instance serves every call on that database; each call binds its own values before
 * running.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SleepSessionPlayRecordDao_Impl implements SleepSessionPlayRecordDao {
  // The single database every method runs on; the adapters and shared statements below are bound
  // to it, and beginTransaction and withTransaction open their transactions on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertIgnore; it holds the INSERT text and fills
  // its 35 placeholders from an entity on each call.
  private final EntityInsertionAdapter<SleepSessionPlayRecordEntity> __insertionAdapterOfSleepSessionPlayRecordEntity;

  // Reused by update; its statement has 36 placeholders, the 35 column values followed by the id
  // that selects the row to overwrite.
  private final EntityDeletionOrUpdateAdapter<SleepSessionPlayRecordEntity> __updateAdapterOfSleepSessionPlayRecordEntity;

  // Reusable DELETE for deleteTinyClosedRecords; each call acquires a statement, binds both
  // arguments and releases it afterwards so the holder can hand it out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTinyClosedRecords;

  // Reusable DELETE for trimBySession with three arguments, the session id twice and the keep
  // count; acquired and released around each call like the statement above.
  private final SharedSQLiteStatement __preparedStmtOfTrimBySession;

  // Builds every write statement holder up front so each write call only binds values. The read
  // queries, by contrast, are built per call, because their RoomSQLiteQuery objects come from a
  // pool and must be released after use.
  public SleepSessionPlayRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepSessionPlayRecordEntity = new EntityInsertionAdapter<SleepSessionPlayRecordEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE makes a row that breaks a constraint be skipped without an error, and
        // insertAndReturnId then yields -1 instead of a row id. nullif(?, 0) turns an entity id of
        // 0 into NULL, so SQLite assigns a new rowid when id is the integer primary key; a nonzero
        // id such as 42 is stored as given, and the insert is skipped if a row 42 already exists
        // and id is the key.
        return "INSERT OR IGNORE INTO `sleep_session_play_record` (`id`,`sessionId`,`itemKey`,`targetType`,`targetId`,`contentType`,`title`,`subtitle`,`cover`,`brief`,`mixKey`,`iconCode1`,`iconCode2`,`iconCode3`,`colorHex1`,`colorHex2`,`colorHex3`,`soundName1`,`soundName2`,`soundName3`,`sound1Id`,`sound1Volume`,`sound2Id`,`sound2Volume`,`sound3Id`,`sound3Volume`,`durationSec`,`lastProgressSec`,`firstStartMillis`,`lastSeenMillis`,`activeStartMillis`,`totalPlayMs`,`playCount`,`createdAtMillis`,`updatedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepSessionPlayRecordEntity entity) {
        // Positions follow the column list in createQuery exactly, 1 for id through 35 for
        // updatedAtMillis; reordering either side without the other stores values in the wrong
        // columns. Fields passed straight to bindLong are non-null in the entity, while each
        // nullable field is tested first and bound as SQL NULL, so for example a null targetId
        // leaves position 5 as NULL.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        if (entity.getItemKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getItemKey());
        }
        // targetType is bound with no null check, so the column gets the entity's number with no
        // NULL case, unlike targetId and contentType just below.
        statement.bindLong(4, entity.getTargetType());
        if (entity.getTargetId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTargetId());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getContentType());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSubtitle());
        }
        if (entity.getCover() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCover());
        }
        if (entity.getBrief() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getBrief());
        }
        if (entity.getMixKey() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMixKey());
        }
        if (entity.getIconCode1() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getIconCode1());
        }
        if (entity.getIconCode2() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getIconCode2());
        }
        if (entity.getIconCode3() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getIconCode3());
        }
        if (entity.getColorHex1() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getColorHex1());
        }
        if (entity.getColorHex2() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getColorHex2());
        }
        if (entity.getColorHex3() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getColorHex3());
        }
        if (entity.getSoundName1() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getSoundName1());
        }
        if (entity.getSoundName2() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSoundName2());
        }
        if (entity.getSoundName3() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSoundName3());
        }
        // The three sound slots are stored as separate id and volume pairs; each half of a pair is
        // nulled on its own, so a slot can hold an id together with a NULL volume.
        if (entity.getSound1Id() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getSound1Id());
        }
        if (entity.getSound1Volume() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getSound1Volume());
        }
        if (entity.getSound2Id() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getSound2Id());
        }
        if (entity.getSound2Volume() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getSound2Volume());
        }
        if (entity.getSound3Id() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getSound3Id());
        }
        if (entity.getSound3Volume() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getSound3Volume());
        }
        if (entity.getDurationSec() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getDurationSec());
        }
        if (entity.getLastProgressSec() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getLastProgressSec());
        }
        // Both timestamps are bound directly, so every inserted row carries them.
        // activeStartMillis just below may be NULL, and the queries in this class treat a NULL
        // there as a record that is not active.
        statement.bindLong(29, entity.getFirstStartMillis());
        statement.bindLong(30, entity.getLastSeenMillis());
        if (entity.getActiveStartMillis() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getActiveStartMillis());
        }
        // Total play time, play count and the two audit timestamps are likewise bound without null
        // checks.
        statement.bindLong(32, entity.getTotalPlayMs());
        statement.bindLong(33, entity.getPlayCount());
        statement.bindLong(34, entity.getCreatedAtMillis());
        statement.bindLong(35, entity.getUpdatedAtMillis());
      }
    };
    this.__updateAdapterOfSleepSessionPlayRecordEntity = new EntityDeletionOrUpdateAdapter<SleepSessionPlayRecordEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, which also rolls
        // back the transaction that update opens. The row is chosen by WHERE id = ?, so an entity
        // whose id matches no row changes nothing and raises no error. Every column, including
        // unchanged ones, is rewritten from the entity, so a stale entity overwrites newer values.
        return "UPDATE OR ABORT `sleep_session_play_record` SET `id` = ?,`sessionId` = ?,`itemKey` = ?,`targetType` = ?,`targetId` = ?,`contentType` = ?,`title` = ?,`subtitle` = ?,`cover` = ?,`brief` = ?,`mixKey` = ?,`iconCode1` = ?,`iconCode2` = ?,`iconCode3` = ?,`colorHex1` = ?,`colorHex2` = ?,`colorHex3` = ?,`soundName1` = ?,`soundName2` = ?,`soundName3` = ?,`sound1Id` = ?,`sound1Volume` = ?,`sound2Id` = ?,`sound2Volume` = ?,`sound3Id` = ?,`sound3Volume` = ?,`durationSec` = ?,`lastProgressSec` = ?,`firstStartMillis` = ?,`lastSeenMillis` = ?,`activeStartMillis` = ?,`totalPlayMs` = ?,`playCount` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepSessionPlayRecordEntity entity) {
        // Positions 1 to 35 mirror the insert binding one for one, so the same column order rule
        // applies; a change to one bind method has to be copied to the other.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        if (entity.getItemKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getItemKey());
        }
        statement.bindLong(4, entity.getTargetType());
        if (entity.getTargetId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTargetId());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getContentType());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSubtitle());
        }
        if (entity.getCover() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCover());
        }
        if (entity.getBrief() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getBrief());
        }
        if (entity.getMixKey() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMixKey());
        }
        if (entity.getIconCode1() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getIconCode1());
        }
        if (entity.getIconCode2() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getIconCode2());
        }
        if (entity.getIconCode3() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getIconCode3());
        }
        if (entity.getColorHex1() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getColorHex1());
        }
        if (entity.getColorHex2() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getColorHex2());
        }
        if (entity.getColorHex3() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getColorHex3());
        }
        if (entity.getSoundName1() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getSoundName1());
        }
        if (entity.getSoundName2() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSoundName2());
        }
        if (entity.getSoundName3() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSoundName3());
        }
        if (entity.getSound1Id() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getSound1Id());
        }
        if (entity.getSound1Volume() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getSound1Volume());
        }
        if (entity.getSound2Id() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getSound2Id());
        }
        if (entity.getSound2Volume() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getSound2Volume());
        }
        if (entity.getSound3Id() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getSound3Id());
        }
        if (entity.getSound3Volume() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getSound3Volume());
        }
        if (entity.getDurationSec() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getDurationSec());
        }
        if (entity.getLastProgressSec() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getLastProgressSec());
        }
        statement.bindLong(29, entity.getFirstStartMillis());
        statement.bindLong(30, entity.getLastSeenMillis());
        if (entity.getActiveStartMillis() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getActiveStartMillis());
        }
        statement.bindLong(32, entity.getTotalPlayMs());
        statement.bindLong(33, entity.getPlayCount());
        statement.bindLong(34, entity.getCreatedAtMillis());
        statement.bindLong(35, entity.getUpdatedAtMillis());
        // Position 36 feeds the WHERE clause with the same id bound at position 1, so the SET
        // leaves id unchanged; an entity with id 7 rewrites row 7 and no other.
        statement.bindLong(36, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteTinyClosedRecords = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes a session's records that are not active and have less than the given total play
        // time. With minPlayMs 3000, a closed row at 2500 ms is deleted, a closed row at exactly
        // 3000 ms stays because the test is strict, and an active row at 2500 ms stays because its
        // activeStartMillis is set. These are exactly the rows of the session that the
        // visible-record queries leave out.
        final String _query = "\n"
                + "        DELETE FROM sleep_session_play_record\n"
                + "        WHERE sessionId = ?\n"
                + "          AND activeStartMillis IS NULL\n"
                + "          AND totalPlayMs < ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfTrimBySession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Keeps the keepCount rows of a session with the latest lastSeenMillis, breaking ties by
        // the larger id, and deletes the rest of that session. With five rows and keepCount 3 the
        // subquery picks three ids and two rows go; with keepCount 0 the subquery is empty and
        // every row of the session goes. SQLite reads a negative LIMIT as no limit, so a negative
        // count deletes nothing. Both WHERE clauses test sessionId, so other sessions are not
        // touched.
        final String _query = "\n"
                + "        DELETE FROM sleep_session_play_record\n"
                + "        WHERE sessionId = ?\n"
                + "          AND id NOT IN (\n"
                + "              SELECT id FROM sleep_session_play_record\n"
                + "              WHERE sessionId = ?\n"
                + "              ORDER BY lastSeenMillis DESC, id DESC\n"
                + "              LIMIT ?\n"
                + "          )\n"
                + "        ";
        return _query;
      }
    };
  }

  // Suspends the caller until the insert finishes; passing true runs the callable on Room's
  // transaction executor. The result is the new row id, or -1 when OR IGNORE skipped the row,
  // which lets callers tell a fresh insert from an existing one.
  @Override
  public Object insertIgnore(final SleepSessionPlayRecordEntity entity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction lets a failure inside the insert roll back.
        // setTransactionSuccessful is reached only when insertAndReturnId returns, and
        // endTransaction in the finally then commits, or rolls back if an exception skipped that
        // call.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSleepSessionPlayRecordEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          // The value is returned from inside the try, but the finally still ends the transaction
          // before the caller resumes with it.
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes the entity over the row with the same id inside its own transaction. handle reports how
  // many rows changed, but the count is dropped here, so updating a row that does not exist is
  // silent.
  @Override
  public Object update(final SleepSessionPlayRecordEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSleepSessionPlayRecordEntity.handle(entity);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the no-value result the suspend signature expects; reaching it means
          // the transaction was marked successful.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Runs the interface's default startOrResume body inside one withTransaction block, passing this
  // instance so the body's own DAO calls land on the methods in this class. Room keeps those
  // nested suspend calls inside the same transaction, so either all their writes commit or none
  // do.
  @Override
  public Object startOrResume(final SleepSessionPlayRecordEntity entity,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SleepSessionPlayRecordDao.DefaultImpls.startOrResume(SleepSessionPlayRecordDao_Impl.this, entity, __cont), $completion);
  }

  // Same pattern as startOrResume: every argument is forwarded unchanged to the default body, and
  // lastProgressSec and durationSec may be null. An exception thrown by the body rolls back
  // everything it wrote before throwing.
  @Override
  public Object close(final long sessionId, final String itemKey, final long nowMillis,
      final Integer lastProgressSec, final Integer durationSec,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SleepSessionPlayRecordDao.DefaultImpls.close(SleepSessionPlayRecordDao_Impl.this, sessionId, itemKey, nowMillis, lastProgressSec, durationSec, __cont), $completion);
  }

  // Forwards to the default closeAllActiveForSession body within a single transaction, so the
  // records it changes for the session are committed together or not at all.
  @Override
  public Object closeAllActiveForSession(final long sessionId, final long nowMillis,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SleepSessionPlayRecordDao.DefaultImpls.closeAllActiveForSession(SleepSessionPlayRecordDao_Impl.this, sessionId, nowMillis, __cont), $completion);
  }

  // Deletes the short closed records of one session. The statement is taken from the shared
  // holder, bound, executed inside a transaction and handed back in the outer finally.
  @Override
  public Object deleteTinyClosedRecords(final long sessionId, final long minPlayMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands back the cached compiled statement when it is free and a new one when
        // another call holds it, so concurrent callers do not overwrite each other's bindings.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTinyClosedRecords.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction opens; position 1 is the session and position
        // 2 the threshold, matching the two ? marks in the DELETE.
        _stmt.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, minPlayMs);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of deleted rows, which this method discards;
            // a call that matches no rows finishes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally so the holder gets its statement back even if
          // beginTransaction or the delete throws.
          __preparedStmtOfDeleteTinyClosedRecords.release(_stmt);
        }
      }
    }, $completion);
  }

  // Caps the rows kept for one session at keepCount and deletes the rest inside a transaction; the
  // delete statement is shared and handed back afterwards, as in deleteTinyClosedRecords.
  @Override
  public Object trimBySession(final long sessionId, final int keepCount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfTrimBySession.acquire();
        int _argIndex = 1;
        // Positions 1 and 2 both receive sessionId because the outer DELETE and the subquery each
        // test it; position 3 is the LIMIT.
        _stmt.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        _argIndex = 3;
        // keepCount widens from int to long for binding and reaches LIMIT unchanged, so 0 and
        // negative values behave as described at the query.
        _stmt.bindLong(_argIndex, keepCount);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfTrimBySession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one record by session and item key and returns null when none matches. LIMIT 1 with
  // no ORDER BY means that if several rows shared the pair, the query does not fix which one comes
  // back.
  @Override
  public Object getBySessionAndItemKey(final long sessionId, final String itemKey,
      final Continuation<? super SleepSessionPlayRecordEntity> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session_play_record\n"
            + "        WHERE sessionId = ? AND itemKey = ?\n"
            + "        LIMIT 1\n"
            + "        ";
    // Takes a pooled query object sized for two arguments; it is released in the finally after the
    // cursor closes and must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    // A null itemKey is bound as SQL NULL, and itemKey = NULL is never true in SQL, so such a call
    // returns null whatever the table holds.
    if (itemKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemKey);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps the read outside any transaction; the caller suspends until the entity or null
    // is produced.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepSessionPlayRecordEntity>() {
      @Override
      @Nullable
      public SleepSessionPlayRecordEntity call() throws Exception {
        // The cursor is not copied into memory, so it stays tied to the query until the finally
        // closes both.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before any row is read.
          // getColumnIndexOrThrow throws when a column is missing from the result, so a table
          // lacking any of the 35 columns fails here rather than yielding a partial entity.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
          final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
          final int _cursorIndexOfMixKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mixKey");
          final int _cursorIndexOfIconCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode1");
          final int _cursorIndexOfIconCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode2");
          final int _cursorIndexOfIconCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode3");
          final int _cursorIndexOfColorHex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex1");
          final int _cursorIndexOfColorHex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex2");
          final int _cursorIndexOfColorHex3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex3");
          final int _cursorIndexOfSoundName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName1");
          final int _cursorIndexOfSoundName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName2");
          final int _cursorIndexOfSoundName3 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName3");
          final int _cursorIndexOfSound1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Id");
          final int _cursorIndexOfSound1Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Volume");
          final int _cursorIndexOfSound2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Id");
          final int _cursorIndexOfSound2Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Volume");
          final int _cursorIndexOfSound3Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Id");
          final int _cursorIndexOfSound3Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Volume");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfLastProgressSec = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProgressSec");
          final int _cursorIndexOfFirstStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "firstStartMillis");
          final int _cursorIndexOfLastSeenMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenMillis");
          final int _cursorIndexOfActiveStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartMillis");
          final int _cursorIndexOfTotalPlayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPlayMs");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfUpdatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtMillis");
          final SleepSessionPlayRecordEntity _result;
          // moveToFirst is false on an empty result, and that is the only path to a null return.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpItemKey;
            // Nullable columns are tested with isNull before reading, so a stored NULL becomes a
            // null field rather than a number or string. Columns read directly, such as id and
            // sessionId, are non-null in the entity.
            if (_cursor.isNull(_cursorIndexOfItemKey)) {
              _tmpItemKey = null;
            } else {
              _tmpItemKey = _cursor.getString(_cursorIndexOfItemKey);
            }
            final int _tmpTargetType;
            // targetType is read with getInt and no null check, matching the primitive value the
            // insert binds.
            _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
            final Long _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpBrief;
            if (_cursor.isNull(_cursorIndexOfBrief)) {
              _tmpBrief = null;
            } else {
              _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
            }
            final String _tmpMixKey;
            if (_cursor.isNull(_cursorIndexOfMixKey)) {
              _tmpMixKey = null;
            } else {
              _tmpMixKey = _cursor.getString(_cursorIndexOfMixKey);
            }
            final String _tmpIconCode1;
            if (_cursor.isNull(_cursorIndexOfIconCode1)) {
              _tmpIconCode1 = null;
            } else {
              _tmpIconCode1 = _cursor.getString(_cursorIndexOfIconCode1);
            }
            final String _tmpIconCode2;
            if (_cursor.isNull(_cursorIndexOfIconCode2)) {
              _tmpIconCode2 = null;
            } else {
              _tmpIconCode2 = _cursor.getString(_cursorIndexOfIconCode2);
            }
            final String _tmpIconCode3;
            if (_cursor.isNull(_cursorIndexOfIconCode3)) {
              _tmpIconCode3 = null;
            } else {
              _tmpIconCode3 = _cursor.getString(_cursorIndexOfIconCode3);
            }
            final String _tmpColorHex1;
            if (_cursor.isNull(_cursorIndexOfColorHex1)) {
              _tmpColorHex1 = null;
            } else {
              _tmpColorHex1 = _cursor.getString(_cursorIndexOfColorHex1);
            }
            final String _tmpColorHex2;
            if (_cursor.isNull(_cursorIndexOfColorHex2)) {
              _tmpColorHex2 = null;
            } else {
              _tmpColorHex2 = _cursor.getString(_cursorIndexOfColorHex2);
            }
            final String _tmpColorHex3;
            if (_cursor.isNull(_cursorIndexOfColorHex3)) {
              _tmpColorHex3 = null;
            } else {
              _tmpColorHex3 = _cursor.getString(_cursorIndexOfColorHex3);
            }
            final String _tmpSoundName1;
            if (_cursor.isNull(_cursorIndexOfSoundName1)) {
              _tmpSoundName1 = null;
            } else {
              _tmpSoundName1 = _cursor.getString(_cursorIndexOfSoundName1);
            }
            final String _tmpSoundName2;
            if (_cursor.isNull(_cursorIndexOfSoundName2)) {
              _tmpSoundName2 = null;
            } else {
              _tmpSoundName2 = _cursor.getString(_cursorIndexOfSoundName2);
            }
            final String _tmpSoundName3;
            if (_cursor.isNull(_cursorIndexOfSoundName3)) {
              _tmpSoundName3 = null;
            } else {
              _tmpSoundName3 = _cursor.getString(_cursorIndexOfSoundName3);
            }
            // Sound ids are read as Long and volumes as Integer, the same widths the bind methods
            // use, each with its own null test so a slot can be partly empty.
            final Long _tmpSound1Id;
            if (_cursor.isNull(_cursorIndexOfSound1Id)) {
              _tmpSound1Id = null;
            } else {
              _tmpSound1Id = _cursor.getLong(_cursorIndexOfSound1Id);
            }
            final Integer _tmpSound1Volume;
            if (_cursor.isNull(_cursorIndexOfSound1Volume)) {
              _tmpSound1Volume = null;
            } else {
              _tmpSound1Volume = _cursor.getInt(_cursorIndexOfSound1Volume);
            }
            final Long _tmpSound2Id;
            if (_cursor.isNull(_cursorIndexOfSound2Id)) {
              _tmpSound2Id = null;
            } else {
              _tmpSound2Id = _cursor.getLong(_cursorIndexOfSound2Id);
            }
            final Integer _tmpSound2Volume;
            if (_cursor.isNull(_cursorIndexOfSound2Volume)) {
              _tmpSound2Volume = null;
            } else {
              _tmpSound2Volume = _cursor.getInt(_cursorIndexOfSound2Volume);
            }
            final Long _tmpSound3Id;
            if (_cursor.isNull(_cursorIndexOfSound3Id)) {
              _tmpSound3Id = null;
            } else {
              _tmpSound3Id = _cursor.getLong(_cursorIndexOfSound3Id);
            }
            final Integer _tmpSound3Volume;
            if (_cursor.isNull(_cursorIndexOfSound3Volume)) {
              _tmpSound3Volume = null;
            } else {
              _tmpSound3Volume = _cursor.getInt(_cursorIndexOfSound3Volume);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpLastProgressSec;
            if (_cursor.isNull(_cursorIndexOfLastProgressSec)) {
              _tmpLastProgressSec = null;
            } else {
              _tmpLastProgressSec = _cursor.getInt(_cursorIndexOfLastProgressSec);
            }
            // The two timestamps here and totalPlayMs, playCount and the audit times below are
            // primitives in the entity and are read without null checks.
            final long _tmpFirstStartMillis;
            _tmpFirstStartMillis = _cursor.getLong(_cursorIndexOfFirstStartMillis);
            final long _tmpLastSeenMillis;
            _tmpLastSeenMillis = _cursor.getLong(_cursorIndexOfLastSeenMillis);
            // activeStartMillis stays boxed, so a record that is not active comes back with null
            // here, which is the state the delete and visibility queries test.
            final Long _tmpActiveStartMillis;
            if (_cursor.isNull(_cursorIndexOfActiveStartMillis)) {
              _tmpActiveStartMillis = null;
            } else {
              _tmpActiveStartMillis = _cursor.getLong(_cursorIndexOfActiveStartMillis);
            }
            final long _tmpTotalPlayMs;
            _tmpTotalPlayMs = _cursor.getLong(_cursorIndexOfTotalPlayMs);
            final int _tmpPlayCount;
            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final long _tmpUpdatedAtMillis;
            _tmpUpdatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAtMillis);
            // Arguments go to the entity constructor in the table's column order. Swapping two of
            // the same type, such as two colour strings, would still compile but mix up fields.
            _result = new SleepSessionPlayRecordEntity(_tmpId,_tmpSessionId,_tmpItemKey,_tmpTargetType,_tmpTargetId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpCover,_tmpBrief,_tmpMixKey,_tmpIconCode1,_tmpIconCode2,_tmpIconCode3,_tmpColorHex1,_tmpColorHex2,_tmpColorHex3,_tmpSoundName1,_tmpSoundName2,_tmpSoundName3,_tmpSound1Id,_tmpSound1Volume,_tmpSound2Id,_tmpSound2Volume,_tmpSound3Id,_tmpSound3Volume,_tmpDurationSec,_tmpLastProgressSec,_tmpFirstStartMillis,_tmpLastSeenMillis,_tmpActiveStartMillis,_tmpTotalPlayMs,_tmpPlayCount,_tmpCreatedAtMillis,_tmpUpdatedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the query returns the pooled object only once
          // nothing reads from it; the finally keeps this order on both the normal and the
          // exception path.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every record of a session whose activeStartMillis is set, in no defined order because
  // the query has no ORDER BY, or an empty list when none is active.
  @Override
  public Object getActiveBySession(final long sessionId,
      final Continuation<? super List<SleepSessionPlayRecordEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session_play_record\n"
            + "        WHERE sessionId = ? AND activeStartMillis IS NOT NULL\n"
            + "        ";
    // Pooled query with one argument, the session id; it is released after the cursor is closed
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepSessionPlayRecordEntity>>() {
      @Override
      @NonNull
      public List<SleepSessionPlayRecordEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
          final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
          final int _cursorIndexOfMixKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mixKey");
          final int _cursorIndexOfIconCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode1");
          final int _cursorIndexOfIconCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode2");
          final int _cursorIndexOfIconCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode3");
          final int _cursorIndexOfColorHex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex1");
          final int _cursorIndexOfColorHex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex2");
          final int _cursorIndexOfColorHex3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex3");
          final int _cursorIndexOfSoundName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName1");
          final int _cursorIndexOfSoundName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName2");
          final int _cursorIndexOfSoundName3 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName3");
          final int _cursorIndexOfSound1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Id");
          final int _cursorIndexOfSound1Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Volume");
          final int _cursorIndexOfSound2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Id");
          final int _cursorIndexOfSound2Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Volume");
          final int _cursorIndexOfSound3Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Id");
          final int _cursorIndexOfSound3Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Volume");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfLastProgressSec = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProgressSec");
          final int _cursorIndexOfFirstStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "firstStartMillis");
          final int _cursorIndexOfLastSeenMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenMillis");
          final int _cursorIndexOfActiveStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartMillis");
          final int _cursorIndexOfTotalPlayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPlayMs");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfUpdatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtMillis");
          // The list is presized to the row count; the loop then reads each row into a new entity,
          // so the list keeps the cursor's order.
          final List<SleepSessionPlayRecordEntity> _result = new ArrayList<SleepSessionPlayRecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SleepSessionPlayRecordEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpItemKey;
            if (_cursor.isNull(_cursorIndexOfItemKey)) {
              _tmpItemKey = null;
            } else {
              _tmpItemKey = _cursor.getString(_cursorIndexOfItemKey);
            }
            final int _tmpTargetType;
            _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
            final Long _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpBrief;
            if (_cursor.isNull(_cursorIndexOfBrief)) {
              _tmpBrief = null;
            } else {
              _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
            }
            final String _tmpMixKey;
            if (_cursor.isNull(_cursorIndexOfMixKey)) {
              _tmpMixKey = null;
            } else {
              _tmpMixKey = _cursor.getString(_cursorIndexOfMixKey);
            }
            final String _tmpIconCode1;
            if (_cursor.isNull(_cursorIndexOfIconCode1)) {
              _tmpIconCode1 = null;
            } else {
              _tmpIconCode1 = _cursor.getString(_cursorIndexOfIconCode1);
            }
            final String _tmpIconCode2;
            if (_cursor.isNull(_cursorIndexOfIconCode2)) {
              _tmpIconCode2 = null;
            } else {
              _tmpIconCode2 = _cursor.getString(_cursorIndexOfIconCode2);
            }
            final String _tmpIconCode3;
            if (_cursor.isNull(_cursorIndexOfIconCode3)) {
              _tmpIconCode3 = null;
            } else {
              _tmpIconCode3 = _cursor.getString(_cursorIndexOfIconCode3);
            }
            final String _tmpColorHex1;
            if (_cursor.isNull(_cursorIndexOfColorHex1)) {
              _tmpColorHex1 = null;
            } else {
              _tmpColorHex1 = _cursor.getString(_cursorIndexOfColorHex1);
            }
            final String _tmpColorHex2;
            if (_cursor.isNull(_cursorIndexOfColorHex2)) {
              _tmpColorHex2 = null;
            } else {
              _tmpColorHex2 = _cursor.getString(_cursorIndexOfColorHex2);
            }
            final String _tmpColorHex3;
            if (_cursor.isNull(_cursorIndexOfColorHex3)) {
              _tmpColorHex3 = null;
            } else {
              _tmpColorHex3 = _cursor.getString(_cursorIndexOfColorHex3);
            }
            final String _tmpSoundName1;
            if (_cursor.isNull(_cursorIndexOfSoundName1)) {
              _tmpSoundName1 = null;
            } else {
              _tmpSoundName1 = _cursor.getString(_cursorIndexOfSoundName1);
            }
            final String _tmpSoundName2;
            if (_cursor.isNull(_cursorIndexOfSoundName2)) {
              _tmpSoundName2 = null;
            } else {
              _tmpSoundName2 = _cursor.getString(_cursorIndexOfSoundName2);
            }
            final String _tmpSoundName3;
            if (_cursor.isNull(_cursorIndexOfSoundName3)) {
              _tmpSoundName3 = null;
            } else {
              _tmpSoundName3 = _cursor.getString(_cursorIndexOfSoundName3);
            }
            final Long _tmpSound1Id;
            if (_cursor.isNull(_cursorIndexOfSound1Id)) {
              _tmpSound1Id = null;
            } else {
              _tmpSound1Id = _cursor.getLong(_cursorIndexOfSound1Id);
            }
            final Integer _tmpSound1Volume;
            if (_cursor.isNull(_cursorIndexOfSound1Volume)) {
              _tmpSound1Volume = null;
            } else {
              _tmpSound1Volume = _cursor.getInt(_cursorIndexOfSound1Volume);
            }
            final Long _tmpSound2Id;
            if (_cursor.isNull(_cursorIndexOfSound2Id)) {
              _tmpSound2Id = null;
            } else {
              _tmpSound2Id = _cursor.getLong(_cursorIndexOfSound2Id);
            }
            final Integer _tmpSound2Volume;
            if (_cursor.isNull(_cursorIndexOfSound2Volume)) {
              _tmpSound2Volume = null;
            } else {
              _tmpSound2Volume = _cursor.getInt(_cursorIndexOfSound2Volume);
            }
            final Long _tmpSound3Id;
            if (_cursor.isNull(_cursorIndexOfSound3Id)) {
              _tmpSound3Id = null;
            } else {
              _tmpSound3Id = _cursor.getLong(_cursorIndexOfSound3Id);
            }
            final Integer _tmpSound3Volume;
            if (_cursor.isNull(_cursorIndexOfSound3Volume)) {
              _tmpSound3Volume = null;
            } else {
              _tmpSound3Volume = _cursor.getInt(_cursorIndexOfSound3Volume);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpLastProgressSec;
            if (_cursor.isNull(_cursorIndexOfLastProgressSec)) {
              _tmpLastProgressSec = null;
            } else {
              _tmpLastProgressSec = _cursor.getInt(_cursorIndexOfLastProgressSec);
            }
            final long _tmpFirstStartMillis;
            _tmpFirstStartMillis = _cursor.getLong(_cursorIndexOfFirstStartMillis);
            final long _tmpLastSeenMillis;
            _tmpLastSeenMillis = _cursor.getLong(_cursorIndexOfLastSeenMillis);
            // Given the WHERE clause, this value is non-null for every row this query returns.
            final Long _tmpActiveStartMillis;
            if (_cursor.isNull(_cursorIndexOfActiveStartMillis)) {
              _tmpActiveStartMillis = null;
            } else {
              _tmpActiveStartMillis = _cursor.getLong(_cursorIndexOfActiveStartMillis);
            }
            final long _tmpTotalPlayMs;
            _tmpTotalPlayMs = _cursor.getLong(_cursorIndexOfTotalPlayMs);
            final int _tmpPlayCount;
            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final long _tmpUpdatedAtMillis;
            _tmpUpdatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAtMillis);
            _item = new SleepSessionPlayRecordEntity(_tmpId,_tmpSessionId,_tmpItemKey,_tmpTargetType,_tmpTargetId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpCover,_tmpBrief,_tmpMixKey,_tmpIconCode1,_tmpIconCode2,_tmpIconCode3,_tmpColorHex1,_tmpColorHex2,_tmpColorHex3,_tmpSoundName1,_tmpSoundName2,_tmpSoundName3,_tmpSound1Id,_tmpSound1Volume,_tmpSound2Id,_tmpSound2Volume,_tmpSound3Id,_tmpSound3Volume,_tmpDurationSec,_tmpLastProgressSec,_tmpFirstStartMillis,_tmpLastSeenMillis,_tmpActiveStartMillis,_tmpTotalPlayMs,_tmpPlayCount,_tmpCreatedAtMillis,_tmpUpdatedAtMillis);
            _result.add(_item);
          }
          // The list is returned even when empty, never null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a session's records that either reached minPlayMs of total play or are still active,
  // oldest first by firstStartMillis, with id breaking ties. With minPlayMs 3000, a closed row at
  // 2999 ms is left out, while an active row at 0 ms is included.
  @Override
  public Object getVisibleBySession(final long sessionId, final long minPlayMs,
      final Continuation<? super List<SleepSessionPlayRecordEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session_play_record\n"
            + "        WHERE sessionId = ?\n"
            + "          AND (totalPlayMs >= ? OR activeStartMillis IS NOT NULL)\n"
            + "        ORDER BY firstStartMillis ASC, id ASC\n"
            + "        ";
    // Two arguments, the session id and the threshold, in the order of the ? marks.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minPlayMs);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // One-shot read outside a transaction, like the other suspend queries; the caller suspends
    // until the list is built.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SleepSessionPlayRecordEntity>>() {
      @Override
      @NonNull
      public List<SleepSessionPlayRecordEntity> call() throws Exception {
        // Same row mapping as getActiveBySession; only the filter and the ordering in the SQL
        // differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
          final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
          final int _cursorIndexOfMixKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mixKey");
          final int _cursorIndexOfIconCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode1");
          final int _cursorIndexOfIconCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode2");
          final int _cursorIndexOfIconCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode3");
          final int _cursorIndexOfColorHex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex1");
          final int _cursorIndexOfColorHex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex2");
          final int _cursorIndexOfColorHex3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex3");
          final int _cursorIndexOfSoundName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName1");
          final int _cursorIndexOfSoundName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName2");
          final int _cursorIndexOfSoundName3 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName3");
          final int _cursorIndexOfSound1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Id");
          final int _cursorIndexOfSound1Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Volume");
          final int _cursorIndexOfSound2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Id");
          final int _cursorIndexOfSound2Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Volume");
          final int _cursorIndexOfSound3Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Id");
          final int _cursorIndexOfSound3Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Volume");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfLastProgressSec = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProgressSec");
          final int _cursorIndexOfFirstStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "firstStartMillis");
          final int _cursorIndexOfLastSeenMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenMillis");
          final int _cursorIndexOfActiveStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartMillis");
          final int _cursorIndexOfTotalPlayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPlayMs");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfUpdatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtMillis");
          // Rows arrive already sorted by the query, so the list keeps that order without any
          // sorting in Java.
          final List<SleepSessionPlayRecordEntity> _result = new ArrayList<SleepSessionPlayRecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SleepSessionPlayRecordEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpItemKey;
            if (_cursor.isNull(_cursorIndexOfItemKey)) {
              _tmpItemKey = null;
            } else {
              _tmpItemKey = _cursor.getString(_cursorIndexOfItemKey);
            }
            final int _tmpTargetType;
            _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
            final Long _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpBrief;
            if (_cursor.isNull(_cursorIndexOfBrief)) {
              _tmpBrief = null;
            } else {
              _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
            }
            final String _tmpMixKey;
            if (_cursor.isNull(_cursorIndexOfMixKey)) {
              _tmpMixKey = null;
            } else {
              _tmpMixKey = _cursor.getString(_cursorIndexOfMixKey);
            }
            final String _tmpIconCode1;
            if (_cursor.isNull(_cursorIndexOfIconCode1)) {
              _tmpIconCode1 = null;
            } else {
              _tmpIconCode1 = _cursor.getString(_cursorIndexOfIconCode1);
            }
            final String _tmpIconCode2;
            if (_cursor.isNull(_cursorIndexOfIconCode2)) {
              _tmpIconCode2 = null;
            } else {
              _tmpIconCode2 = _cursor.getString(_cursorIndexOfIconCode2);
            }
            final String _tmpIconCode3;
            if (_cursor.isNull(_cursorIndexOfIconCode3)) {
              _tmpIconCode3 = null;
            } else {
              _tmpIconCode3 = _cursor.getString(_cursorIndexOfIconCode3);
            }
            final String _tmpColorHex1;
            if (_cursor.isNull(_cursorIndexOfColorHex1)) {
              _tmpColorHex1 = null;
            } else {
              _tmpColorHex1 = _cursor.getString(_cursorIndexOfColorHex1);
            }
            final String _tmpColorHex2;
            if (_cursor.isNull(_cursorIndexOfColorHex2)) {
              _tmpColorHex2 = null;
            } else {
              _tmpColorHex2 = _cursor.getString(_cursorIndexOfColorHex2);
            }
            final String _tmpColorHex3;
            if (_cursor.isNull(_cursorIndexOfColorHex3)) {
              _tmpColorHex3 = null;
            } else {
              _tmpColorHex3 = _cursor.getString(_cursorIndexOfColorHex3);
            }
            final String _tmpSoundName1;
            if (_cursor.isNull(_cursorIndexOfSoundName1)) {
              _tmpSoundName1 = null;
            } else {
              _tmpSoundName1 = _cursor.getString(_cursorIndexOfSoundName1);
            }
            final String _tmpSoundName2;
            if (_cursor.isNull(_cursorIndexOfSoundName2)) {
              _tmpSoundName2 = null;
            } else {
              _tmpSoundName2 = _cursor.getString(_cursorIndexOfSoundName2);
            }
            final String _tmpSoundName3;
            if (_cursor.isNull(_cursorIndexOfSoundName3)) {
              _tmpSoundName3 = null;
            } else {
              _tmpSoundName3 = _cursor.getString(_cursorIndexOfSoundName3);
            }
            final Long _tmpSound1Id;
            if (_cursor.isNull(_cursorIndexOfSound1Id)) {
              _tmpSound1Id = null;
            } else {
              _tmpSound1Id = _cursor.getLong(_cursorIndexOfSound1Id);
            }
            final Integer _tmpSound1Volume;
            if (_cursor.isNull(_cursorIndexOfSound1Volume)) {
              _tmpSound1Volume = null;
            } else {
              _tmpSound1Volume = _cursor.getInt(_cursorIndexOfSound1Volume);
            }
            final Long _tmpSound2Id;
            if (_cursor.isNull(_cursorIndexOfSound2Id)) {
              _tmpSound2Id = null;
            } else {
              _tmpSound2Id = _cursor.getLong(_cursorIndexOfSound2Id);
            }
            final Integer _tmpSound2Volume;
            if (_cursor.isNull(_cursorIndexOfSound2Volume)) {
              _tmpSound2Volume = null;
            } else {
              _tmpSound2Volume = _cursor.getInt(_cursorIndexOfSound2Volume);
            }
            final Long _tmpSound3Id;
            if (_cursor.isNull(_cursorIndexOfSound3Id)) {
              _tmpSound3Id = null;
            } else {
              _tmpSound3Id = _cursor.getLong(_cursorIndexOfSound3Id);
            }
            final Integer _tmpSound3Volume;
            if (_cursor.isNull(_cursorIndexOfSound3Volume)) {
              _tmpSound3Volume = null;
            } else {
              _tmpSound3Volume = _cursor.getInt(_cursorIndexOfSound3Volume);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpLastProgressSec;
            if (_cursor.isNull(_cursorIndexOfLastProgressSec)) {
              _tmpLastProgressSec = null;
            } else {
              _tmpLastProgressSec = _cursor.getInt(_cursorIndexOfLastProgressSec);
            }
            final long _tmpFirstStartMillis;
            _tmpFirstStartMillis = _cursor.getLong(_cursorIndexOfFirstStartMillis);
            final long _tmpLastSeenMillis;
            _tmpLastSeenMillis = _cursor.getLong(_cursorIndexOfLastSeenMillis);
            final Long _tmpActiveStartMillis;
            if (_cursor.isNull(_cursorIndexOfActiveStartMillis)) {
              _tmpActiveStartMillis = null;
            } else {
              _tmpActiveStartMillis = _cursor.getLong(_cursorIndexOfActiveStartMillis);
            }
            // Because of the OR in the WHERE clause, totalPlayMs is at least minPlayMs here unless
            // activeStartMillis is non-null.
            final long _tmpTotalPlayMs;
            _tmpTotalPlayMs = _cursor.getLong(_cursorIndexOfTotalPlayMs);
            final int _tmpPlayCount;
            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final long _tmpUpdatedAtMillis;
            _tmpUpdatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAtMillis);
            _item = new SleepSessionPlayRecordEntity(_tmpId,_tmpSessionId,_tmpItemKey,_tmpTargetType,_tmpTargetId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpCover,_tmpBrief,_tmpMixKey,_tmpIconCode1,_tmpIconCode2,_tmpIconCode3,_tmpColorHex1,_tmpColorHex2,_tmpColorHex3,_tmpSoundName1,_tmpSoundName2,_tmpSoundName3,_tmpSound1Id,_tmpSound1Volume,_tmpSound2Id,_tmpSound2Volume,_tmpSound3Id,_tmpSound3Volume,_tmpDurationSec,_tmpLastProgressSec,_tmpFirstStartMillis,_tmpLastSeenMillis,_tmpActiveStartMillis,_tmpTotalPlayMs,_tmpPlayCount,_tmpCreatedAtMillis,_tmpUpdatedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow of the same visible list as getVisibleBySession. Room runs the query when the
  // flow is collected and again whenever a write invalidates the sleep_session_play_record table.
  // Writes to other sessions count too, so a collector can receive a list equal to the previous
  // one.
  @Override
  public Flow<List<SleepSessionPlayRecordEntity>> observeVisibleBySession(final long sessionId,
      final long minPlayMs) {
    final String _sql = "\n"
            + "        SELECT * FROM sleep_session_play_record\n"
            + "        WHERE sessionId = ?\n"
            + "          AND (totalPlayMs >= ? OR activeStartMillis IS NOT NULL)\n"
            + "        ORDER BY firstStartMillis ASC, id ASC\n"
            + "        ";
    // The query object is bound once here and reused by every re-run of the flow, which is why it
    // is not released after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minPlayMs);
    // The table name array is what Room watches for invalidation; false means each re-run reads
    // outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sleep_session_play_record"}, new Callable<List<SleepSessionPlayRecordEntity>>() {
      @Override
      @NonNull
      public List<SleepSessionPlayRecordEntity> call() throws Exception {
        // Each emission opens a fresh cursor over the current table contents and builds a new
        // list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
          final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
          final int _cursorIndexOfMixKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mixKey");
          final int _cursorIndexOfIconCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode1");
          final int _cursorIndexOfIconCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode2");
          final int _cursorIndexOfIconCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode3");
          final int _cursorIndexOfColorHex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex1");
          final int _cursorIndexOfColorHex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex2");
          final int _cursorIndexOfColorHex3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex3");
          final int _cursorIndexOfSoundName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName1");
          final int _cursorIndexOfSoundName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName2");
          final int _cursorIndexOfSoundName3 = CursorUtil.getColumnIndexOrThrow(_cursor, "soundName3");
          final int _cursorIndexOfSound1Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Id");
          final int _cursorIndexOfSound1Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound1Volume");
          final int _cursorIndexOfSound2Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Id");
          final int _cursorIndexOfSound2Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound2Volume");
          final int _cursorIndexOfSound3Id = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Id");
          final int _cursorIndexOfSound3Volume = CursorUtil.getColumnIndexOrThrow(_cursor, "sound3Volume");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfLastProgressSec = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProgressSec");
          final int _cursorIndexOfFirstStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "firstStartMillis");
          final int _cursorIndexOfLastSeenMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenMillis");
          final int _cursorIndexOfActiveStartMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartMillis");
          final int _cursorIndexOfTotalPlayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPlayMs");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfUpdatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtMillis");
          // Same presizing and per-row mapping as the one-shot queries; a change to the entity has
          // to be copied into all four read blocks in this class.
          final List<SleepSessionPlayRecordEntity> _result = new ArrayList<SleepSessionPlayRecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SleepSessionPlayRecordEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final String _tmpItemKey;
            if (_cursor.isNull(_cursorIndexOfItemKey)) {
              _tmpItemKey = null;
            } else {
              _tmpItemKey = _cursor.getString(_cursorIndexOfItemKey);
            }
            final int _tmpTargetType;
            _tmpTargetType = _cursor.getInt(_cursorIndexOfTargetType);
            final Long _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getLong(_cursorIndexOfTargetId);
            }
            final Integer _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpBrief;
            if (_cursor.isNull(_cursorIndexOfBrief)) {
              _tmpBrief = null;
            } else {
              _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
            }
            final String _tmpMixKey;
            if (_cursor.isNull(_cursorIndexOfMixKey)) {
              _tmpMixKey = null;
            } else {
              _tmpMixKey = _cursor.getString(_cursorIndexOfMixKey);
            }
            final String _tmpIconCode1;
            if (_cursor.isNull(_cursorIndexOfIconCode1)) {
              _tmpIconCode1 = null;
            } else {
              _tmpIconCode1 = _cursor.getString(_cursorIndexOfIconCode1);
            }
            final String _tmpIconCode2;
            if (_cursor.isNull(_cursorIndexOfIconCode2)) {
              _tmpIconCode2 = null;
            } else {
              _tmpIconCode2 = _cursor.getString(_cursorIndexOfIconCode2);
            }
            final String _tmpIconCode3;
            if (_cursor.isNull(_cursorIndexOfIconCode3)) {
              _tmpIconCode3 = null;
            } else {
              _tmpIconCode3 = _cursor.getString(_cursorIndexOfIconCode3);
            }
            final String _tmpColorHex1;
            if (_cursor.isNull(_cursorIndexOfColorHex1)) {
              _tmpColorHex1 = null;
            } else {
              _tmpColorHex1 = _cursor.getString(_cursorIndexOfColorHex1);
            }
            final String _tmpColorHex2;
            if (_cursor.isNull(_cursorIndexOfColorHex2)) {
              _tmpColorHex2 = null;
            } else {
              _tmpColorHex2 = _cursor.getString(_cursorIndexOfColorHex2);
            }
            final String _tmpColorHex3;
            if (_cursor.isNull(_cursorIndexOfColorHex3)) {
              _tmpColorHex3 = null;
            } else {
              _tmpColorHex3 = _cursor.getString(_cursorIndexOfColorHex3);
            }
            final String _tmpSoundName1;
            if (_cursor.isNull(_cursorIndexOfSoundName1)) {
              _tmpSoundName1 = null;
            } else {
              _tmpSoundName1 = _cursor.getString(_cursorIndexOfSoundName1);
            }
            final String _tmpSoundName2;
            if (_cursor.isNull(_cursorIndexOfSoundName2)) {
              _tmpSoundName2 = null;
            } else {
              _tmpSoundName2 = _cursor.getString(_cursorIndexOfSoundName2);
            }
            final String _tmpSoundName3;
            if (_cursor.isNull(_cursorIndexOfSoundName3)) {
              _tmpSoundName3 = null;
            } else {
              _tmpSoundName3 = _cursor.getString(_cursorIndexOfSoundName3);
            }
            final Long _tmpSound1Id;
            if (_cursor.isNull(_cursorIndexOfSound1Id)) {
              _tmpSound1Id = null;
            } else {
              _tmpSound1Id = _cursor.getLong(_cursorIndexOfSound1Id);
            }
            final Integer _tmpSound1Volume;
            if (_cursor.isNull(_cursorIndexOfSound1Volume)) {
              _tmpSound1Volume = null;
            } else {
              _tmpSound1Volume = _cursor.getInt(_cursorIndexOfSound1Volume);
            }
            final Long _tmpSound2Id;
            if (_cursor.isNull(_cursorIndexOfSound2Id)) {
              _tmpSound2Id = null;
            } else {
              _tmpSound2Id = _cursor.getLong(_cursorIndexOfSound2Id);
            }
            final Integer _tmpSound2Volume;
            if (_cursor.isNull(_cursorIndexOfSound2Volume)) {
              _tmpSound2Volume = null;
            } else {
              _tmpSound2Volume = _cursor.getInt(_cursorIndexOfSound2Volume);
            }
            final Long _tmpSound3Id;
            if (_cursor.isNull(_cursorIndexOfSound3Id)) {
              _tmpSound3Id = null;
            } else {
              _tmpSound3Id = _cursor.getLong(_cursorIndexOfSound3Id);
            }
            final Integer _tmpSound3Volume;
            if (_cursor.isNull(_cursorIndexOfSound3Volume)) {
              _tmpSound3Volume = null;
            } else {
              _tmpSound3Volume = _cursor.getInt(_cursorIndexOfSound3Volume);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpLastProgressSec;
            if (_cursor.isNull(_cursorIndexOfLastProgressSec)) {
              _tmpLastProgressSec = null;
            } else {
              _tmpLastProgressSec = _cursor.getInt(_cursorIndexOfLastProgressSec);
            }
            final long _tmpFirstStartMillis;
            _tmpFirstStartMillis = _cursor.getLong(_cursorIndexOfFirstStartMillis);
            final long _tmpLastSeenMillis;
            _tmpLastSeenMillis = _cursor.getLong(_cursorIndexOfLastSeenMillis);
            final Long _tmpActiveStartMillis;
            if (_cursor.isNull(_cursorIndexOfActiveStartMillis)) {
              _tmpActiveStartMillis = null;
            } else {
              _tmpActiveStartMillis = _cursor.getLong(_cursorIndexOfActiveStartMillis);
            }
            final long _tmpTotalPlayMs;
            _tmpTotalPlayMs = _cursor.getLong(_cursorIndexOfTotalPlayMs);
            final int _tmpPlayCount;
            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final long _tmpUpdatedAtMillis;
            _tmpUpdatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAtMillis);
            _item = new SleepSessionPlayRecordEntity(_tmpId,_tmpSessionId,_tmpItemKey,_tmpTargetType,_tmpTargetId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpCover,_tmpBrief,_tmpMixKey,_tmpIconCode1,_tmpIconCode2,_tmpIconCode3,_tmpColorHex1,_tmpColorHex2,_tmpColorHex3,_tmpSoundName1,_tmpSoundName2,_tmpSoundName3,_tmpSound1Id,_tmpSound1Volume,_tmpSound2Id,_tmpSound2Volume,_tmpSound3Id,_tmpSound3Volume,_tmpDurationSec,_tmpLastProgressSec,_tmpFirstStartMillis,_tmpLastSeenMillis,_tmpActiveStartMillis,_tmpTotalPlayMs,_tmpPlayCount,_tmpCreatedAtMillis,_tmpUpdatedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query stays bound for the next invalidation.
          _cursor.close();
        }
      }

      // The pooled query object is released when the garbage collector finalizes this callable,
      // which happens only after the flow no longer references it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists the type converters this DAO needs. The list is empty because each column maps to a
  // String or a number without conversion.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
