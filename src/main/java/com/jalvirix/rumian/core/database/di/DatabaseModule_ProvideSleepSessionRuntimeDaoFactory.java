/*
 * Supplies a SleepSessionRuntimeDao by resolving the AppDatabase from dbProvider on each get() and
 * delegating to DatabaseModule.INSTANCE in provideSleepSessionRuntimeDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepSessionRuntimeDaoFactory implements Factory<SleepSessionRuntimeDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepSessionRuntimeDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepSessionRuntimeDao get() {
    return provideSleepSessionRuntimeDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepSessionRuntimeDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepSessionRuntimeDaoFactory(dbProvider);
  }

  /**
   * Accepts the database directly, so it works without a factory. A null from the module throws
   * here rather than reaching the code that uses the DAO.
   */
  public static SleepSessionRuntimeDao provideSleepSessionRuntimeDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepSessionRuntimeDao(db));
  }
}
