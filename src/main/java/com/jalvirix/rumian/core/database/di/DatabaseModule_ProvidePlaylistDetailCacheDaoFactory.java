/*
 * Supplies a PlaylistDetailCacheDao by chaining two lookups on each get(): first the AppDatabase
 * from dbProvider, then the DAO from DatabaseModule.INSTANCE inside providePlaylistDetailCacheDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePlaylistDetailCacheDaoFactory implements Factory<PlaylistDetailCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvidePlaylistDetailCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlaylistDetailCacheDao get() {
    return providePlaylistDetailCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePlaylistDetailCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvidePlaylistDetailCacheDaoFactory(dbProvider);
  }

  /**
   * Takes the database as a plain argument, so it can be called without a factory. Throws if the
   * module hands back null.
   */
  public static PlaylistDetailCacheDao providePlaylistDetailCacheDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlaylistDetailCacheDao(db));
  }
}
