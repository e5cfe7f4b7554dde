/*
 * Supplies a FavoriteSyncCursorDao: the stored provider yields the AppDatabase at get() time.
 * provideFavoriteSyncCursorDao then hands it to DatabaseModule.INSTANCE and checks that the
 * returned DAO is not null.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideFavoriteSyncCursorDaoFactory implements Factory<FavoriteSyncCursorDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideFavoriteSyncCursorDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteSyncCursorDao get() {
    return provideFavoriteSyncCursorDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideFavoriteSyncCursorDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideFavoriteSyncCursorDaoFactory(dbProvider);
  }

  /**
   * Static, so callers already holding an AppDatabase can get the DAO directly. A null from the
   * module throws rather than being returned.
   */
  public static FavoriteSyncCursorDao provideFavoriteSyncCursorDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFavoriteSyncCursorDao(db));
  }
}
