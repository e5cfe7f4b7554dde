/*
 * Makes a PlaylistCacheDao available for injection: get() asks the stored provider for the
 * AppDatabase, and providePlaylistCacheDao obtains the DAO from DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePlaylistCacheDaoFactory implements Factory<PlaylistCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvidePlaylistCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlaylistCacheDao get() {
    return providePlaylistCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePlaylistCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvidePlaylistCacheDaoFactory(dbProvider);
  }

  /**
   * A null from the module raises an exception. Each call performs the module lookup afresh, since
   * no result is kept.
   */
  public static PlaylistCacheDao providePlaylistCacheDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlaylistCacheDao(db));
  }
}
