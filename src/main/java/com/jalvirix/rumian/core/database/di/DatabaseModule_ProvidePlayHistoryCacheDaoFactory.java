/*
 * Provides a PlayHistoryCacheDao. The only state is the AppDatabase provider; get() reads it and
 * passes the database to providePlayHistoryCacheDao, which delegates to DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePlayHistoryCacheDaoFactory implements Factory<PlayHistoryCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvidePlayHistoryCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlayHistoryCacheDao get() {
    return providePlayHistoryCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePlayHistoryCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvidePlayHistoryCacheDaoFactory(dbProvider);
  }

  /**
   * The null check makes a null DAO from the module fail at once with an exception, so callers of
   * get() never receive null.
   */
  public static PlayHistoryCacheDao providePlayHistoryCacheDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlayHistoryCacheDao(db));
  }
}
