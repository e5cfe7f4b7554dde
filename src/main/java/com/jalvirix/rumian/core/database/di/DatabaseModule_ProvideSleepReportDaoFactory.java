/*
 * Produces a SleepReportDao from an AppDatabase provider: get() resolves the database, and
 * provideSleepReportDao delegates to DatabaseModule.INSTANCE and null-checks the result.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepReportDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepReportDaoFactory implements Factory<SleepReportDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepReportDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * Runs both lookups on every call, since the factory keeps no DAO of its own.
   */
  @Override
  public SleepReportDao get() {
    return provideSleepReportDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepReportDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepReportDaoFactory(dbProvider);
  }

  public static SleepReportDao provideSleepReportDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepReportDao(db));
  }
}
