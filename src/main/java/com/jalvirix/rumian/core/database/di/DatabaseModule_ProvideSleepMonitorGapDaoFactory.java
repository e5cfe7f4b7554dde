/*
 * Supplies a SleepMonitorGapDao on demand, resolving the AppDatabase through dbProvider and
 * letting DatabaseModule.INSTANCE produce the DAO in provideSleepMonitorGapDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepMonitorGapDaoFactory implements Factory<SleepMonitorGapDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepMonitorGapDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepMonitorGapDao get() {
    return provideSleepMonitorGapDao(dbProvider.get());
  }

  /**
   * Equivalent to the constructor; the database is not requested until get() runs.
   */
  public static DatabaseModule_ProvideSleepMonitorGapDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepMonitorGapDaoFactory(dbProvider);
  }

  /**
   * Throws when the module returns null.
   */
  public static SleepMonitorGapDao provideSleepMonitorGapDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepMonitorGapDao(db));
  }
}
