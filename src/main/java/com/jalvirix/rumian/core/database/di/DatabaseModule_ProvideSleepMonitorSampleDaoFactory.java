/*
 * Provides a SleepMonitorSampleDao: get() fetches the AppDatabase from the stored provider and
 * passes it to provideSleepMonitorSampleDao, which obtains the DAO from DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepMonitorSampleDaoFactory implements Factory<SleepMonitorSampleDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepMonitorSampleDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepMonitorSampleDao get() {
    return provideSleepMonitorSampleDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepMonitorSampleDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepMonitorSampleDaoFactory(dbProvider);
  }

  /**
   * Public and static, so the DAO can be obtained from a database already in hand. A null from the
   * module ends in an exception, not a null return.
   */
  public static SleepMonitorSampleDao provideSleepMonitorSampleDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepMonitorSampleDao(db));
  }
}
