/*
 * Gives the dependency graph a SleepSessionDao, fetching the AppDatabase from dbProvider at get()
 * time and obtaining the DAO from DatabaseModule.INSTANCE through provideSleepSessionDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepSessionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepSessionDaoFactory implements Factory<SleepSessionDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepSessionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepSessionDao get() {
    return provideSleepSessionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepSessionDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepSessionDaoFactory(dbProvider);
  }

  /**
   * Throws on a null module result. With no cache, each call goes back to the module.
   */
  public static SleepSessionDao provideSleepSessionDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepSessionDao(db));
  }
}
