/*
 * Keeps the sound_category_ref link table and the data_version table in step with incoming sync
 * data. Link rows are written in batches with INSERT OR REPLACE, removed one soundId and
 * categoryId pair at a time, or removed in bulk for a list of sound ids. A data_version row
 * records a table's version and last sync time. applySoundCategoryRefSync runs the base class's
 * version inside one Room transaction, so any writes made from it commit or roll back together.
 */
package com.jalvirix.rumian.core.database.dao;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvirix.rumian.core.database.entity.DataVersionEntity;
import com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SoundCategoryRefDao_Impl extends SoundCategoryRefDao {
  private final RoomDatabase __db;

  // Reused for every syncReplace; with INSERT OR REPLACE, a list item overwrites any row it
  // conflicts with rather than failing the batch.
  private final EntityInsertionAdapter<SoundCategoryRefEntity> __insertionAdapterOfSoundCategoryRefEntity;

  // Writes one data_version row per call, and a conflicting existing row is replaced with the new
  // version and sync time.
  private final EntityInsertionAdapter<DataVersionEntity> __insertionAdapterOfDataVersionEntity;

  private final SharedSQLiteStatement __preparedStmtOfSyncDelete;

  public SoundCategoryRefDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSoundCategoryRefEntity = new EntityInsertionAdapter<SoundCategoryRefEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `sound_category_ref` (`soundId`,`categoryId`,`sort`,`isPrimary`,`version`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SoundCategoryRefEntity entity) {
        statement.bindLong(1, entity.getSoundId());
        statement.bindLong(2, entity.getCategoryId());
        statement.bindLong(3, entity.getSort());
        // isPrimary is bound directly as a number rather than converted from a boolean, so
        // whatever integer the entity holds is stored.
        statement.bindLong(4, entity.isPrimary());
        statement.bindLong(5, entity.getVersion());
      }
    };
    this.__insertionAdapterOfDataVersionEntity = new EntityInsertionAdapter<DataVersionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `data_version` (`tableName`,`version`,`lastSyncTime`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DataVersionEntity entity) {
        // tableName may be null and is then written as SQL NULL; version and lastSyncTime are
        // primitives and always bound.
        if (entity.getTableName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTableName());
        }
        statement.bindLong(2, entity.getVersion());
        statement.bindLong(3, entity.getLastSyncTime());
      }
    };
    this.__preparedStmtOfSyncDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Both placeholders are filled per call in syncDelete, with soundId at index 1 and
        // categoryId at index 2.
        final String _query = "\n"
                + "        DELETE FROM sound_category_ref\n"
                + "        WHERE soundId = ?\n"
                + "          AND categoryId = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  @Override
  public Object syncReplace(final List<SoundCategoryRefEntity> list,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every list item goes through the one cached statement inside a single transaction. An
          // empty list commits no rows, and a failing item rolls back the whole batch.
          __insertionAdapterOfSoundCategoryRefEntity.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object syncUpsertDataVersion(final DataVersionEntity versionEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDataVersionEntity.insert(versionEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object applySoundCategoryRefSync(final List<SoundCategoryRefEntity> refs,
      final List<SoundCategoryRefKey> deleted, final DataVersionEntity versionEntity,
      final Continuation<? super Unit> $completion) {
    // withTransaction wraps the base implementation so its reads and writes share one transaction.
    // The transactions opened by any DAO methods it calls nest inside that one rather than
    // committing on their own.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> super.applySoundCategoryRefSync(refs, deleted, versionEntity, __cont), $completion);
  }

  @Override
  public Object syncDelete(final int soundId, final int categoryId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSyncDelete.acquire();
        int _argIndex = 1;
        // Arguments are bound onto the shared statement before the try, so each call replaces the
        // previous call's values.
        _stmt.bindLong(_argIndex, soundId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, categoryId);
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
          // Returned to the pool even when the delete throws, so the next syncDelete can reuse it.
          __preparedStmtOfSyncDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteBySoundIds(final List<Integer> soundIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is rebuilt per call because the IN list needs one placeholder per id. For [3, 7]
        // it becomes WHERE soundId IN (?,?), with 3 bound at index 1 and 7 at index 2.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM sound_category_ref WHERE soundId IN (");
        final int _inputSize = soundIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh rather than shared, because the placeholder count changes with the size
        // of the list.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : soundIds) {
          // A null id binds NULL, which never equals a soundId under SQL IN, so that entry deletes
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // No converters are needed because every bound value is a plain integer or string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
