/*
 * Stores and reads back one row of sleep-session runtime state in the sleep_session_runtime table.
 * upsert writes the whole entity with INSERT OR REPLACE, binding its 23 fields to the placeholders
 * in column order. getCurrent reads the row whose key is 1 and rebuilds the entity field by field,
 * and clear deletes that same row. Each method is a suspending call run through CoroutinesRoom.
 * The two writes each open their own database transaction, and the read carries a cancellation
 * signal instead.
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

import com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * getCurrent and clear address only the row with key 1, while upsert keeps whatever key the entity
 * carries. An entity saved under another key therefore adds or replaces that row, but these two
 * methods never return or remove it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SleepSessionRuntimeDao_Impl implements SleepSessionRuntimeDao {
  // Database that owns every statement here: the adapter and shared statement are bound to it in
  // the constructor, and each method opens its transactions on it.
  private final RoomDatabase __db;

  // Built once and reused for every upsert; with INSERT OR REPLACE, a conflicting existing row is
  // removed and the new one written in its place, so the insert does not fail.
  private final EntityInsertionAdapter<SleepSessionRuntimeEntity> __insertionAdapterOfSleepSessionRuntimeEntity;

  // Cached DELETE for clear; it is acquired and released around each use, so one compiled
  // statement serves all calls.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SleepSessionRuntimeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepSessionRuntimeEntity = new EntityInsertionAdapter<SleepSessionRuntimeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The placeholder order fixes the bind indices below: key is 1, activeSessionId is 2, and
        // so on up to mixTrackSnapshotJson at 23. Adding or reordering a column means changing
        // both this list and every later index.
        return "INSERT OR REPLACE INTO `sleep_session_runtime` (`key`,`activeSessionId`,`sessionStartTimeMillis`,`lastActiveTimeMillis`,`monitoringActive`,`playbackActive`,`audioMonitoringEnabled`,`mode`,`alarmEnabled`,`alarmHour24`,`alarmMinute`,`napMinutes`,`recommendTargetType`,`recommendContentId`,`assistantKind`,`title`,`subtitle`,`cover`,`coverResourceType`,`coverResourceId`,`coverVersion`,`audioUrl`,`mixTrackSnapshotJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SleepSessionRuntimeEntity entity) {
        // The key is a primitive and always bound. The boxed fields that follow bind SQL NULL when
        // absent, because passing a null Long to bindLong would fail on unboxing.
        statement.bindLong(1, entity.getKey());
        if (entity.getActiveSessionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getActiveSessionId());
        }
        if (entity.getSessionStartTimeMillis() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getSessionStartTimeMillis());
        }
        // lastActiveTimeMillis is a primitive long, so unlike the two fields before it there is no
        // null branch.
        statement.bindLong(4, entity.getLastActiveTimeMillis());
        // Booleans are stored as integers, true as 1 and false as 0, which matches the != 0 test
        // used when reading back.
        final int _tmp = entity.getMonitoringActive() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.getPlaybackActive() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        final int _tmp_2 = entity.getAudioMonitoringEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        if (entity.getMode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getMode());
        }
        final int _tmp_3 = entity.getAlarmEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_3);
        if (entity.getAlarmHour24() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getAlarmHour24());
        }
        if (entity.getAlarmMinute() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getAlarmMinute());
        }
        if (entity.getNapMinutes() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getNapMinutes());
        }
        if (entity.getRecommendTargetType() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getRecommendTargetType());
        }
        if (entity.getRecommendContentId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getRecommendContentId());
        }
        if (entity.getAssistantKind() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAssistantKind());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getSubtitle());
        }
        if (entity.getCover() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCover());
        }
        if (entity.getCoverResourceType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getCoverResourceType());
        }
        if (entity.getCoverResourceId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCoverResourceId());
        }
        if (entity.getCoverVersion() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getCoverVersion());
        }
        if (entity.getAudioUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getAudioUrl());
        }
        // The snapshot JSON is written as plain text; nothing here parses or checks it.
        if (entity.getMixTrackSnapshotJson() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getMixTrackSnapshotJson());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches only key 1, so clear removes at most one row and leaves rows under any other key
        // in place.
        final String _query = "DELETE FROM sleep_session_runtime WHERE key = 1";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final SleepSessionRuntimeEntity entity,
      final Continuation<? super Unit> $completion) {
    // The true flag marks this as transactional work for Room's coroutine dispatch, and the caller
    // suspends until the callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSleepSessionRuntimeEntity.insert(entity);
          // Marking success before endTransaction commits the insert. If insert throws, this line
          // is skipped and endTransaction in the finally rolls the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire hands out the cached compiled statement. The release in the outer finally
        // returns it even when the delete throws, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // Affects zero or one row; when no key-1 row exists, the delete simply changes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getCurrent(
      final Continuation<? super SleepSessionRuntimeEntity> $completion) {
    // WHERE key = 1 with LIMIT 1 means the cursor holds either no row or exactly one.
    final String _sql = "SELECT * FROM sleep_session_runtime WHERE key = 1 LIMIT 1";
    // There are zero bind arguments because the key is written into the SQL text. The pooled query
    // object is released in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine can then cancel the running query rather than waiting for
    // it to finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a read that is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SleepSessionRuntimeEntity>() {
      @Override
      @Nullable
      public SleepSessionRuntimeEntity call() throws Exception {
        // The cursor must be closed in the finally, and all reading happens inside the try.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any value is read. A missing
          // column throws here rather than yielding a wrong value later, so a renamed column needs
          // these strings changed too.
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfActiveSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeSessionId");
          final int _cursorIndexOfSessionStartTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStartTimeMillis");
          final int _cursorIndexOfLastActiveTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveTimeMillis");
          final int _cursorIndexOfMonitoringActive = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringActive");
          final int _cursorIndexOfPlaybackActive = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackActive");
          final int _cursorIndexOfAudioMonitoringEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "audioMonitoringEnabled");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmEnabled");
          final int _cursorIndexOfAlarmHour24 = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHour24");
          final int _cursorIndexOfAlarmMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmMinute");
          final int _cursorIndexOfNapMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "napMinutes");
          final int _cursorIndexOfRecommendTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendTargetType");
          final int _cursorIndexOfRecommendContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendContentId");
          final int _cursorIndexOfAssistantKind = CursorUtil.getColumnIndexOrThrow(_cursor, "assistantKind");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfCoverResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "coverResourceType");
          final int _cursorIndexOfCoverResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverResourceId");
          final int _cursorIndexOfCoverVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "coverVersion");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
          final int _cursorIndexOfMixTrackSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "mixTrackSnapshotJson");
          final SleepSessionRuntimeEntity _result;
          // An empty result leaves _result null, so callers get null when no key-1 row has been
          // saved or after clear has run.
          if (_cursor.moveToFirst()) {
            final int _tmpKey;
            _tmpKey = _cursor.getInt(_cursorIndexOfKey);
            final Long _tmpActiveSessionId;
            // Nullable columns are tested with isNull first, because getLong returns a primitive
            // and could not express a missing session id as null.
            if (_cursor.isNull(_cursorIndexOfActiveSessionId)) {
              _tmpActiveSessionId = null;
            } else {
              _tmpActiveSessionId = _cursor.getLong(_cursorIndexOfActiveSessionId);
            }
            final Long _tmpSessionStartTimeMillis;
            if (_cursor.isNull(_cursorIndexOfSessionStartTimeMillis)) {
              _tmpSessionStartTimeMillis = null;
            } else {
              _tmpSessionStartTimeMillis = _cursor.getLong(_cursorIndexOfSessionStartTimeMillis);
            }
            final long _tmpLastActiveTimeMillis;
            _tmpLastActiveTimeMillis = _cursor.getLong(_cursorIndexOfLastActiveTimeMillis);
            final boolean _tmpMonitoringActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMonitoringActive);
            // Any nonzero integer reads back as true, for example a stored 1 or 2, and only 0
            // gives false.
            _tmpMonitoringActive = _tmp != 0;
            final boolean _tmpPlaybackActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlaybackActive);
            _tmpPlaybackActive = _tmp_1 != 0;
            final boolean _tmpAudioMonitoringEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAudioMonitoringEnabled);
            _tmpAudioMonitoringEnabled = _tmp_2 != 0;
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final boolean _tmpAlarmEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAlarmEnabled);
            _tmpAlarmEnabled = _tmp_3 != 0;
            final Integer _tmpAlarmHour24;
            if (_cursor.isNull(_cursorIndexOfAlarmHour24)) {
              _tmpAlarmHour24 = null;
            } else {
              // The alarm hour and minute are copied exactly as stored; no range such as 0 to 23
              // or 0 to 59 is checked here.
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
            final Integer _tmpRecommendTargetType;
            if (_cursor.isNull(_cursorIndexOfRecommendTargetType)) {
              _tmpRecommendTargetType = null;
            } else {
              _tmpRecommendTargetType = _cursor.getInt(_cursorIndexOfRecommendTargetType);
            }
            final Long _tmpRecommendContentId;
            if (_cursor.isNull(_cursorIndexOfRecommendContentId)) {
              _tmpRecommendContentId = null;
            } else {
              _tmpRecommendContentId = _cursor.getLong(_cursorIndexOfRecommendContentId);
            }
            final String _tmpAssistantKind;
            if (_cursor.isNull(_cursorIndexOfAssistantKind)) {
              _tmpAssistantKind = null;
            } else {
              _tmpAssistantKind = _cursor.getString(_cursorIndexOfAssistantKind);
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
            final String _tmpCoverResourceType;
            if (_cursor.isNull(_cursorIndexOfCoverResourceType)) {
              _tmpCoverResourceType = null;
            } else {
              _tmpCoverResourceType = _cursor.getString(_cursorIndexOfCoverResourceType);
            }
            final Long _tmpCoverResourceId;
            if (_cursor.isNull(_cursorIndexOfCoverResourceId)) {
              _tmpCoverResourceId = null;
            } else {
              _tmpCoverResourceId = _cursor.getLong(_cursorIndexOfCoverResourceId);
            }
            final Integer _tmpCoverVersion;
            if (_cursor.isNull(_cursorIndexOfCoverVersion)) {
              _tmpCoverVersion = null;
            } else {
              _tmpCoverVersion = _cursor.getInt(_cursorIndexOfCoverVersion);
            }
            final String _tmpAudioUrl;
            if (_cursor.isNull(_cursorIndexOfAudioUrl)) {
              _tmpAudioUrl = null;
            } else {
              _tmpAudioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
            }
            final String _tmpMixTrackSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfMixTrackSnapshotJson)) {
              _tmpMixTrackSnapshotJson = null;
            } else {
              _tmpMixTrackSnapshotJson = _cursor.getString(_cursorIndexOfMixTrackSnapshotJson);
            }
            // Arguments are passed by position in the same order as the insert's columns.
            // Same-typed neighbours such as alarmHour24 and alarmMinute would silently swap if
            // this order drifted from the entity's constructor.
            _result = new SleepSessionRuntimeEntity(_tmpKey,_tmpActiveSessionId,_tmpSessionStartTimeMillis,_tmpLastActiveTimeMillis,_tmpMonitoringActive,_tmpPlaybackActive,_tmpAudioMonitoringEnabled,_tmpMode,_tmpAlarmEnabled,_tmpAlarmHour24,_tmpAlarmMinute,_tmpNapMinutes,_tmpRecommendTargetType,_tmpRecommendContentId,_tmpAssistantKind,_tmpTitle,_tmpSubtitle,_tmpCover,_tmpCoverResourceType,_tmpCoverResourceId,_tmpCoverVersion,_tmpAudioUrl,_tmpMixTrackSnapshotJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on every path, including exceptions, so the cursor is freed and the pooled query
          // object is returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because every field maps directly to an SQLite integer or text value, so no
  // type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
