/*
 * Builds a CombinationSoundDao on each get() call by resolving the AppDatabase from dbProvider and
 * delegating to DatabaseModule.INSTANCE through the static provideCombinationSoundDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideCombinationSoundDaoFactory implements Factory<CombinationSoundDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideCombinationSoundDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * Keeps no cached DAO, so whether repeated calls share a database instance rests on the provider
   * passed to the constructor.
   */
  @Override
  public CombinationSoundDao get() {
    return provideCombinationSoundDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCombinationSoundDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideCombinationSoundDaoFactory(dbProvider);
  }

  /**
   * Throws if the module returns null.
   */
  public static CombinationSoundDao provideCombinationSoundDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCombinationSoundDao(db));
  }
}
