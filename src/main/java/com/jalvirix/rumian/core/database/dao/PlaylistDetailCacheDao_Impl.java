/*
 * Stores and reads cached playlist-item rows in the SQLite table playlist_detail_cache through
 * Room, and every DELETE and SELECT filters on userId. The constructor builds one insert adapter
 * and three delete statements over the shared database handle. Each suspend write then runs inside
 * its own transaction, so a failure rolls it back. replaceAllByPlaylist instead wraps the
 * interface's default body in one withTransaction block. observeItems returns a Flow that re-runs
 * its SELECT whenever the table changes and maps each cursor row back into an entity.
 */
package com.jalvirix.rumian.core.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every member works through the single RoomDatabase passed to the constructor, and the compiled
 * statements are tied to that handle.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDetailCacheDao_Impl implements PlaylistDetailCacheDao {
  // Shared handle for every transaction, query and statement below; each write begins and ends its
  // transaction on it.
  private final RoomDatabase __db;

  // Binds one entity's 25 columns to the INSERT OR REPLACE statement; both upsert and upsertAll
  // use it.
  private final EntityInsertionAdapter<PlaylistDetailCacheEntity> __insertionAdapterOfPlaylistDetailCacheEntity;

  // Reusable compiled DELETE for one user's one playlist; callers acquire it, bind, run it and
  // release it, as deleteAllByPlaylist does.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByPlaylist;

  // Reusable compiled DELETE over all of one user's rows, used by deleteAllByUser.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByUser;

  // Reusable compiled DELETE for a single item, used by deleteItem with four bound arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

  // Only builds the adapter and statement objects over the given database; nothing is run against
  // the table here.
  public PlaylistDetailCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistDetailCacheEntity = new EntityInsertionAdapter<PlaylistDetailCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that collides with an existing row on its key or a unique
        // constraint replaces that row, so repeated upserts of the same item leave one row. The
        // column order here fixes the 1-based indexes that bind must use.
        return "INSERT OR REPLACE INTO `playlist_detail_cache` (`userId`,`playlistId`,`itemId`,`itemType`,`contentId`,`contentType`,`title`,`cover`,`coverResourceType`,`coverResourceId`,`coverVersion`,`brief`,`durationSec`,`sort`,`backgroundColor`,`iconCode1`,`iconCode2`,`iconCode3`,`playlistName`,`playlistCover`,`playlistCoverResourceType`,`playlistCoverResourceId`,`playlistCoverVersion`,`playlistItemCount`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlaylistDetailCacheEntity entity) {
        // Indexes 1 to 4 and 25 come from primitive getters and are bound without a null check.
        // The columns in between are nullable and get bindNull when their getter returns null.
        // Integer values such as coverVersion are widened and bound with bindLong.
        statement.bindLong(1, entity.getUserId());
        statement.bindLong(2, entity.getPlaylistId());
        statement.bindLong(3, entity.getItemId());
        statement.bindLong(4, entity.getItemType());
        // Example: an entity with a null contentId stores SQL NULL in column 5. observeItems then
        // reads it back as null through its isNull check, not as 0.
        if (entity.getContentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getContentId());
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
        if (entity.getCover() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCover());
        }
        if (entity.getCoverResourceType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCoverResourceType());
        }
        if (entity.getCoverResourceId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getCoverResourceId());
        }
        if (entity.getCoverVersion() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getCoverVersion());
        }
        if (entity.getBrief() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBrief());
        }
        if (entity.getDurationSec() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getDurationSec());
        }
        if (entity.getSort() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getSort());
        }
        if (entity.getBackgroundColor() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getBackgroundColor());
        }
        if (entity.getIconCode1() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getIconCode1());
        }
        if (entity.getIconCode2() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getIconCode2());
        }
        if (entity.getIconCode3() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getIconCode3());
        }
        if (entity.getPlaylistName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPlaylistName());
        }
        if (entity.getPlaylistCover() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getPlaylistCover());
        }
        if (entity.getPlaylistCoverResourceType() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getPlaylistCoverResourceType());
        }
        if (entity.getPlaylistCoverResourceId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getPlaylistCoverResourceId());
        }
        if (entity.getPlaylistCoverVersion() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getPlaylistCoverVersion());
        }
        if (entity.getPlaylistItemCount() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getPlaylistItemCount());
        }
        // updatedAt is bound last at index 25, matching the final placeholder; observeItems also
        // uses it as a tie-breaker in its ordering.
        statement.bindLong(25, entity.getUpdatedAt());
      }
    };
    this.__preparedStmtOfDeleteAllByPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every cached item of one playlist for one user; the placeholders take userId,
        // then playlistId.
        final String _query = "\n        DELETE FROM playlist_detail_cache\n        WHERE userId = ? AND playlistId = ?\n        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears all cached rows of one user across every playlist.
        final String _query = "\n        DELETE FROM playlist_detail_cache\n        WHERE userId = ?\n        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes one item matched on all four of userId, playlistId, itemType and itemId;
        // deleteItem binds them in this placeholder order.
        final String _query = "\n        DELETE FROM playlist_detail_cache\n        WHERE userId = ?\n          AND playlistId = ?\n          AND itemType = ?\n          AND itemId = ?\n        ";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final PlaylistDetailCacheEntity item,
      final Continuation<? super Unit> $completion) {
    // The true flag marks this as a write that runs in a transaction. CoroutinesRoom runs the
    // Callable on Room's executor, and the caller resumes with Unit when it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begin, mark successful, then end: if insert throws, setTransactionSuccessful is skipped
        // and endTransaction in finally rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlaylistDetailCacheEntity.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<PlaylistDetailCacheEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts each element of the list with the same compiled statement within one
          // transaction. Either every row is written or, on an exception, none is; an empty list
          // writes nothing and commits an empty transaction.
          __insertionAdapterOfPlaylistDetailCacheEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceAllByPlaylist(final long userId, final long playlistId,
      final List<PlaylistDetailCacheEntity> items,
      final Continuation<? super Unit> $completion) {
    // The interface's default body does the work here. Running it inside withTransaction makes
    // every DAO call it makes share one transaction, so a failure in any step rolls back the
    // earlier ones too.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlaylistDetailCacheDao.DefaultImpls.replaceAllByPlaylist(PlaylistDetailCacheDao_Impl.this, userId, playlistId, items, __cont), $completion);
  }

  @Override
  public Object deleteAllByPlaylist(final long userId, final long playlistId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction starts. The acquired statement must go back
        // through release, which the outer finally ensures even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByPlaylist.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, playlistId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the count of deleted rows, which is discarded here;
            // deleting zero rows is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement lets the next call reuse it instead of compiling a fresh one.
          __preparedStmtOfDeleteAllByPlaylist.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllByUser(final long userId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, bind, transaction and release sequence as deleteAllByPlaylist, with userId
        // as the only argument.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByUser.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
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
          __preparedStmtOfDeleteAllByUser.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteItem(final long userId, final long playlistId, final int itemType,
      final long itemId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItem.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // itemType is an int widened to long for binding. It must equal the stored itemType, so a
        // row with the same itemId but another itemType stays in place.
        _stmt.bindLong(_argIndex, itemType);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, itemId);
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
          __preparedStmtOfDeleteItem.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<PlaylistDetailCacheEntity>> observeItems(final long userId,
      final long playlistId) {
    // Rows with a sort value come first and rows with a null sort come last, because the CASE
    // gives null 1 and any value 0. Within each group sort rises, then newer updatedAt comes
    // first, then larger itemId. Example: sorts 2, null and 1 come out as 1, 2, null; two rows
    // both at sort 1 with updatedAt 100 and 200 list the 200 row first.
    final String _sql = "\n        SELECT * FROM playlist_detail_cache\n        WHERE userId = ? AND playlistId = ?\n        ORDER BY \n            CASE WHEN sort IS NULL THEN 1 ELSE 0 END ASC,\n            sort ASC,\n            updatedAt DESC,\n            itemId DESC\n        ";
    // Acquires a pooled query with two argument slots, matching the two placeholders. It stays
    // bound for the life of the Flow and is reused on every re-query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // Watches playlist_detail_cache: the Callable runs when the Flow is collected and again after
    // each committed change to that table, and each run emits a fresh list. false means the read
    // is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"playlist_detail_cache"}, new Callable<List<PlaylistDetailCacheEntity>>() {
      @Override
      @NonNull
      public List<PlaylistDetailCacheEntity> call() throws Exception {
        // false skips copying the cursor into memory, and null passes no cancellation signal; the
        // cursor is closed in finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, not once per row.
          // getColumnIndexOrThrow throws if a column is missing, and that exception reaches the
          // Flow's collector.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfCoverResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "coverResourceType");
          final int _cursorIndexOfCoverResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverResourceId");
          final int _cursorIndexOfCoverVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "coverVersion");
          final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final int _cursorIndexOfIconCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode1");
          final int _cursorIndexOfIconCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode2");
          final int _cursorIndexOfIconCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iconCode3");
          final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
          final int _cursorIndexOfPlaylistCover = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistCover");
          final int _cursorIndexOfPlaylistCoverResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistCoverResourceType");
          final int _cursorIndexOfPlaylistCoverResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistCoverResourceId");
          final int _cursorIndexOfPlaylistCoverVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistCoverVersion");
          final int _cursorIndexOfPlaylistItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistItemCount");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Presized to the row count; a playlist with no cached rows yields an empty list, not
          // null.
          final List<PlaylistDetailCacheEntity> _result = new ArrayList<PlaylistDetailCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlaylistDetailCacheEntity _item;
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final int _tmpItemType;
            // Read with getInt, matching the int itemType parameter that deleteItem binds.
            _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
            final Long _tmpContentId;
            // Nullable columns are checked with isNull before reading, since getLong on SQL NULL
            // would give 0 and lose the difference between null and zero.
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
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
            final String _tmpBrief;
            if (_cursor.isNull(_cursorIndexOfBrief)) {
              _tmpBrief = null;
            } else {
              _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
            }
            final Integer _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            }
            final Integer _tmpSort;
            if (_cursor.isNull(_cursorIndexOfSort)) {
              _tmpSort = null;
            } else {
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            }
            final String _tmpBackgroundColor;
            if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
              _tmpBackgroundColor = null;
            } else {
              _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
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
            final String _tmpPlaylistName;
            if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
              _tmpPlaylistName = null;
            } else {
              _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
            }
            final String _tmpPlaylistCover;
            if (_cursor.isNull(_cursorIndexOfPlaylistCover)) {
              _tmpPlaylistCover = null;
            } else {
              _tmpPlaylistCover = _cursor.getString(_cursorIndexOfPlaylistCover);
            }
            final String _tmpPlaylistCoverResourceType;
            if (_cursor.isNull(_cursorIndexOfPlaylistCoverResourceType)) {
              _tmpPlaylistCoverResourceType = null;
            } else {
              _tmpPlaylistCoverResourceType = _cursor.getString(_cursorIndexOfPlaylistCoverResourceType);
            }
            final Long _tmpPlaylistCoverResourceId;
            if (_cursor.isNull(_cursorIndexOfPlaylistCoverResourceId)) {
              _tmpPlaylistCoverResourceId = null;
            } else {
              _tmpPlaylistCoverResourceId = _cursor.getLong(_cursorIndexOfPlaylistCoverResourceId);
            }
            final Integer _tmpPlaylistCoverVersion;
            if (_cursor.isNull(_cursorIndexOfPlaylistCoverVersion)) {
              _tmpPlaylistCoverVersion = null;
            } else {
              _tmpPlaylistCoverVersion = _cursor.getInt(_cursorIndexOfPlaylistCoverVersion);
            }
            final Integer _tmpPlaylistItemCount;
            if (_cursor.isNull(_cursorIndexOfPlaylistItemCount)) {
              _tmpPlaylistItemCount = null;
            } else {
              _tmpPlaylistItemCount = _cursor.getInt(_cursorIndexOfPlaylistItemCount);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Argument order must match the entity constructor's declaration; it follows the same
            // 25-column order as the insert.
            _item = new PlaylistDetailCacheEntity(_tmpUserId,_tmpPlaylistId,_tmpItemId,_tmpItemType,_tmpContentId,_tmpContentType,_tmpTitle,_tmpCover,_tmpCoverResourceType,_tmpCoverResourceId,_tmpCoverVersion,_tmpBrief,_tmpDurationSec,_tmpSort,_tmpBackgroundColor,_tmpIconCode1,_tmpIconCode2,_tmpIconCode3,_tmpPlaylistName,_tmpPlaylistCover,_tmpPlaylistCoverResourceType,_tmpPlaylistCoverResourceId,_tmpPlaylistCoverVersion,_tmpPlaylistItemCount,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a row fails to map.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this Callable is finalized, since the Flow may
        // re-run it at any time until then.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, so the list is empty; every column maps directly to a long,
    // int or String.
    return Collections.emptyList();
  }
}
