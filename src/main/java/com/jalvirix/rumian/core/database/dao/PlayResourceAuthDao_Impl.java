/*
 * Stores and reads playback authorization rows in the play_resource_auth table through Room, with
 * each operation exposed as a suspend function that completes through a Continuation. upsert
 * writes a whole row and replaces any row it conflicts with. touch changes only lastUsedAtMs on
 * the row matched by resourceType, resourceId and playType. deleteExpired removes rows whose
 * positive expiry time has passed. getByResource reads every play type stored for one resource,
 * most recently used first. All four share one RoomDatabase, and the three writes each run inside
 * their own transaction.
 */
package com.jalvirix.rumian.core.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.PlayResourceAuthEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayResourceAuthDao_Impl implements PlayResourceAuthDao {
  // Database that every statement, query and transaction in this class runs against; it is
  // supplied once by the constructor.
  private final RoomDatabase __db;

  // Turns one PlayResourceAuthEntity into one INSERT OR REPLACE row, binding the 21 columns in the
  // order the query lists them.
  private final EntityInsertionAdapter<PlayResourceAuthEntity> __insertionAdapterOfPlayResourceAuthEntity;

  // Pooled UPDATE statement for touch, compiled once and reused across calls through acquire and
  // release.
  private final SharedSQLiteStatement __preparedStmtOfTouch;

  // Pooled DELETE statement for deleteExpired, reused the same way as the touch statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public PlayResourceAuthDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayResourceAuthEntity = new EntityInsertionAdapter<PlayResourceAuthEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that breaks a unique or primary key constraint be deleted and
        // replaced by the new one instead of failing, which is what lets upsert overwrite an
        // existing authorization.
        return "INSERT OR REPLACE INTO `play_resource_auth` (`resourceType`,`resourceId`,`playType`,`isPreview`,`trialSeconds`,`durationSec`,`totalDurationSec`,`version`,`cacheKey`,`cachePolicy`,`canCache`,`playUrl`,`expiresInSec`,`expiresAtMs`,`requiresVip`,`grantedBy`,`bgmSoundId`,`bgmVolume`,`authorizedUserId`,`authorizedAtMs`,`lastUsedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlayResourceAuthEntity entity) {
        // Nullable text fields bind SQL NULL when absent, because bindString cannot take a null
        // value.
        if (entity.getResourceType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getResourceType());
        }
        // resourceId is a primitive long and is always bound as given.
        statement.bindLong(2, entity.getResourceId());
        if (entity.getPlayType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlayType());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0 and read back in getByResource
        // as true for any nonzero value.
        final int _tmp = entity.isPreview() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // Nullable Integer fields bind NULL when missing; otherwise the value is widened to long
        // for bindLong.
        if (entity.getTrialSeconds() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTrialSeconds());
        }
        if (entity.getDurationSec() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDurationSec());
        }
        if (entity.getTotalDurationSec() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTotalDurationSec());
        }
        if (entity.getVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getVersion());
        }
        if (entity.getCacheKey() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCacheKey());
        }
        if (entity.getCachePolicy() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCachePolicy());
        }
        final int _tmp_1 = entity.getCanCache() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getPlayUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getPlayUrl());
        }
        if (entity.getExpiresInSec() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getExpiresInSec());
        }
        // expiresAtMs is never null; deleteExpired only removes rows where it is above 0, so a
        // stored 0 means the row never expires.
        statement.bindLong(14, entity.getExpiresAtMs());
        final int _tmp_2 = entity.getRequiresVip() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        if (entity.getGrantedBy() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getGrantedBy());
        }
        if (entity.getBgmSoundId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getBgmSoundId());
        }
        if (entity.getBgmVolume() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getBgmVolume());
        }
        // The last three columns are primitive longs and never bind NULL.
        statement.bindLong(19, entity.getAuthorizedUserId());
        statement.bindLong(20, entity.getAuthorizedAtMs());
        statement.bindLong(21, entity.getLastUsedAtMs());
      }
    };
    this.__preparedStmtOfTouch = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A row is matched only when all three key columns are equal. If resourceType or playType
        // is passed as null, "= NULL" is never true in SQL, so no row changes, and touch never
        // inserts a missing row.
        final String _query = "\n"
                + "        UPDATE play_resource_auth\n"
                + "        SET lastUsedAtMs = ?\n"
                + "        WHERE resourceType = ?\n"
                + "          AND resourceId = ?\n"
                + "          AND playType = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Example with nowMs = 1000: a row with expiresAtMs 999 is deleted, a row with 1000 is
        // kept because the comparison is strict, and a row with 0 is kept by the first condition.
        final String _query = "\n"
                + "        DELETE FROM play_resource_auth\n"
                + "        WHERE expiresAtMs > 0\n"
                + "          AND expiresAtMs < ?\n"
                + "        ";
        return _query;
      }
    };
  }

  // Writes the entity as a full row, replacing any conflicting row; the call suspends until the
  // transaction commits or throws.
  @Override
  public Object upsert(final PlayResourceAuthEntity entity,
      final Continuation<? super Unit> $completion) {
    // The true flag marks this as a write, so Room runs the callable on its transaction dispatcher
    // rather than on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the insert commit as one unit; if insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlayResourceAuthEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets lastUsedAtMs on one existing row, so it sorts first in getByResource; it does nothing if
  // the row is absent.
  @Override
  public Object touch(final String resourceType, final long resourceId, final String playType,
      final long lastUsedAtMs, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, so the outer finally must release it on
        // every path or later touch calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfTouch.acquire();
        // Bind indices follow the placeholders in the SQL: 1 is the new lastUsedAtMs in SET, then
        // 2 to 4 are the WHERE values resourceType, resourceId and playType.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastUsedAtMs);
        _argIndex = 2;
        if (resourceType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, resourceType);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, resourceId);
        _argIndex = 4;
        if (playType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, playType);
        }
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so callers cannot tell whether any row matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfTouch.release(_stmt);
        }
      }
    }, $completion);
  }

  // nowMs must be in the same millisecond unit as expiresAtMs for the comparison to mean anything.
  @Override
  public Object deleteExpired(final long nowMs, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction starts, and it is released in the outer
        // finally even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nowMs);
        try {
          __db.beginTransaction();
          try {
            // Any number of rows, including zero, may be removed; the count is not returned.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every stored play type for one resource, ordered by lastUsedAtMs descending, with ties
  // broken by authorizedAtMs descending. Example: two rows with lastUsedAtMs 500 and
  // authorizedAtMs 100 and 200 come back as the 200 row first. If nothing matches, the result is
  // an empty list.
  @Override
  public Object getByResource(final String resourceType, final long resourceId,
      final Continuation<? super List<PlayResourceAuthEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM play_resource_auth\n"
            + "        WHERE resourceType = ?\n"
            + "          AND resourceId = ?\n"
            + "        ORDER BY lastUsedAtMs DESC, authorizedAtMs DESC\n"
            + "        ";
    // The query object comes from Room's pool with room for two arguments and is handed back in
    // the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null resourceType binds NULL, which no row equals, so the list comes back empty.
    if (resourceType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceType);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, resourceId);
    // The signal ties the query to the coroutine, so cancelling the caller can stop the running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a read, so it does not take the transaction dispatcher used by
    // the writes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlayResourceAuthEntity>>() {
      @Override
      @NonNull
      public List<PlayResourceAuthEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // fails if any of the 21 columns is missing from the SELECT * result.
          final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
          final int _cursorIndexOfPlayType = CursorUtil.getColumnIndexOrThrow(_cursor, "playType");
          final int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "isPreview");
          final int _cursorIndexOfTrialSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "trialSeconds");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfTotalDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationSec");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheKey");
          final int _cursorIndexOfCachePolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "cachePolicy");
          final int _cursorIndexOfCanCache = CursorUtil.getColumnIndexOrThrow(_cursor, "canCache");
          final int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl");
          final int _cursorIndexOfExpiresInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresInSec");
          final int _cursorIndexOfExpiresAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMs");
          final int _cursorIndexOfRequiresVip = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresVip");
          final int _cursorIndexOfGrantedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "grantedBy");
          final int _cursorIndexOfBgmSoundId = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmSoundId");
          final int _cursorIndexOfBgmVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmVolume");
          final int _cursorIndexOfAuthorizedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorizedUserId");
          final int _cursorIndexOfAuthorizedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "authorizedAtMs");
          final int _cursorIndexOfLastUsedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAtMs");
          // The list is sized up front from the cursor's row count so it does not grow while rows
          // are added.
          final List<PlayResourceAuthEntity> _result = new ArrayList<PlayResourceAuthEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlayResourceAuthEntity _item;
            final String _tmpResourceType;
            if (_cursor.isNull(_cursorIndexOfResourceType)) {
              _tmpResourceType = null;
            } else {
              _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
            }
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
            final String _tmpPlayType;
            if (_cursor.isNull(_cursorIndexOfPlayType)) {
              _tmpPlayType = null;
            } else {
              _tmpPlayType = _cursor.getString(_cursorIndexOfPlayType);
            }
            final boolean _tmpIsPreview;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPreview);
            // Any nonzero stored value reads as true, which mirrors the 1 or 0 written by the
            // insertion adapter.
            _tmpIsPreview = _tmp != 0;
            final Integer _tmpTrialSeconds;
            if (_cursor.isNull(_cursorIndexOfTrialSeconds)) {
              _tmpTrialSeconds = null;
            } else {
              // Each nullable column is checked with isNull first, because getInt on a NULL column
              // would return 0 and lose the difference between missing and zero.
              _tmpTrialSeconds = _cursor.getInt(_cursorIndexOfTrialSeconds);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpTotalDurationSec;
            if (_cursor.isNull(_cursorIndexOfTotalDurationSec)) {
              _tmpTotalDurationSec = null;
            } else {
              _tmpTotalDurationSec = _cursor.getInt(_cursorIndexOfTotalDurationSec);
            }
            final Integer _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            }
            final String _tmpCacheKey;
            if (_cursor.isNull(_cursorIndexOfCacheKey)) {
              _tmpCacheKey = null;
            } else {
              _tmpCacheKey = _cursor.getString(_cursorIndexOfCacheKey);
            }
            final String _tmpCachePolicy;
            if (_cursor.isNull(_cursorIndexOfCachePolicy)) {
              _tmpCachePolicy = null;
            } else {
              _tmpCachePolicy = _cursor.getString(_cursorIndexOfCachePolicy);
            }
            final boolean _tmpCanCache;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCache);
            _tmpCanCache = _tmp_1 != 0;
            final String _tmpPlayUrl;
            if (_cursor.isNull(_cursorIndexOfPlayUrl)) {
              _tmpPlayUrl = null;
            } else {
              _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
            }
            final Long _tmpExpiresInSec;
            if (_cursor.isNull(_cursorIndexOfExpiresInSec)) {
              _tmpExpiresInSec = null;
            } else {
              // expiresInSec is read with getLong because the entity holds it as a Long, unlike
              // the Integer duration fields.
              _tmpExpiresInSec = _cursor.getLong(_cursorIndexOfExpiresInSec);
            }
            final long _tmpExpiresAtMs;
            _tmpExpiresAtMs = _cursor.getLong(_cursorIndexOfExpiresAtMs);
            final boolean _tmpRequiresVip;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRequiresVip);
            _tmpRequiresVip = _tmp_2 != 0;
            final String _tmpGrantedBy;
            if (_cursor.isNull(_cursorIndexOfGrantedBy)) {
              _tmpGrantedBy = null;
            } else {
              _tmpGrantedBy = _cursor.getString(_cursorIndexOfGrantedBy);
            }
            final Integer _tmpBgmSoundId;
            if (_cursor.isNull(_cursorIndexOfBgmSoundId)) {
              _tmpBgmSoundId = null;
            } else {
              _tmpBgmSoundId = _cursor.getInt(_cursorIndexOfBgmSoundId);
            }
            final Integer _tmpBgmVolume;
            if (_cursor.isNull(_cursorIndexOfBgmVolume)) {
              _tmpBgmVolume = null;
            } else {
              _tmpBgmVolume = _cursor.getInt(_cursorIndexOfBgmVolume);
            }
            final long _tmpAuthorizedUserId;
            _tmpAuthorizedUserId = _cursor.getLong(_cursorIndexOfAuthorizedUserId);
            final long _tmpAuthorizedAtMs;
            _tmpAuthorizedAtMs = _cursor.getLong(_cursorIndexOfAuthorizedAtMs);
            final long _tmpLastUsedAtMs;
            _tmpLastUsedAtMs = _cursor.getLong(_cursorIndexOfLastUsedAtMs);
            // Arguments must follow the entity constructor's parameter order; the values are read
            // by column name, so the column order in the table does not matter here.
            _item = new PlayResourceAuthEntity(_tmpResourceType,_tmpResourceId,_tmpPlayType,_tmpIsPreview,_tmpTrialSeconds,_tmpDurationSec,_tmpTotalDurationSec,_tmpVersion,_tmpCacheKey,_tmpCachePolicy,_tmpCanCache,_tmpPlayUrl,_tmpExpiresInSec,_tmpExpiresAtMs,_tmpRequiresVip,_tmpGrantedBy,_tmpBgmSoundId,_tmpBgmVolume,_tmpAuthorizedUserId,_tmpAuthorizedAtMs,_tmpLastUsedAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // This runs on success and on failure: the cursor is closed first, then the pooled query
          // is released, and the query must not be used after that.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a string, number or boolean, so no
  // type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
