/*
 * Supplies a SoundDao: get() resolves the AppDatabase from dbProvider and passes it to
 * provideSoundDao, which asks DatabaseModule.INSTANCE for the DAO.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SoundDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSoundDaoFactory implements Factory<SoundDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSoundDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SoundDao get() {
    return provideSoundDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSoundDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSoundDaoFactory(dbProvider);
  }

  /**
   * A null from the module throws instead of being returned.
   */
  public static SoundDao provideSoundDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSoundDao(db));
  }
}
