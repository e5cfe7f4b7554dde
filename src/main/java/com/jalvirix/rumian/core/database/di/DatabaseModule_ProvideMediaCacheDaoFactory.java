/*
 * Turns an AppDatabase provider into a MediaCacheDao source: get() resolves the database, and
 * provideMediaCacheDao asks DatabaseModule.INSTANCE for the DAO.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.MediaCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMediaCacheDaoFactory implements Factory<MediaCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideMediaCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * No caching: each call repeats both the provider lookup and the module call, so instance
   * sharing depends on their scopes.
   */
  @Override
  public MediaCacheDao get() {
    return provideMediaCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideMediaCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideMediaCacheDaoFactory(dbProvider);
  }

  /**
   * A null from the module throws.
   */
  public static MediaCacheDao provideMediaCacheDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMediaCacheDao(db));
  }
}
