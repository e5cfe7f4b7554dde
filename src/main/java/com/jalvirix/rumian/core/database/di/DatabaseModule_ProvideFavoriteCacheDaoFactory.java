/*
 * Provides a FavoriteCacheDao by taking an AppDatabase from dbProvider on each get() and asking
 * DatabaseModule.INSTANCE for the DAO through provideFavoriteCacheDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideFavoriteCacheDaoFactory implements Factory<FavoriteCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideFavoriteCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * The database provider is called only here, not at construction, so building the factory does
   * not touch it.
   */
  @Override
  public FavoriteCacheDao get() {
    return provideFavoriteCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideFavoriteCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideFavoriteCacheDaoFactory(dbProvider);
  }

  /**
   * Throws when the module returns null.
   */
  public static FavoriteCacheDao provideFavoriteCacheDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFavoriteCacheDao(db));
  }
}
