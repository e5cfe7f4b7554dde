/*
 * Provides a SleepSessionPlayRecordDao: the factory stores an AppDatabase provider and get()
 * resolves it. The static provideSleepSessionPlayRecordDao then asks DatabaseModule.INSTANCE for
 * the DAO and null-checks what comes back.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory implements Factory<SleepSessionPlayRecordDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepSessionPlayRecordDao get() {
    return provideSleepSessionPlayRecordDao(dbProvider.get());
  }

  /**
   * Stores the provider without calling it, so the database is first requested when get() runs.
   */
  public static DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory(dbProvider);
  }

  public static SleepSessionPlayRecordDao provideSleepSessionPlayRecordDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepSessionPlayRecordDao(db));
  }
}
