/*
 * Supplies a SleepRitualRecordDao. Each get() takes the AppDatabase from dbProvider and hands it
 * to provideSleepRitualRecordDao, where DatabaseModule.INSTANCE supplies the DAO.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepRitualRecordDaoFactory implements Factory<SleepRitualRecordDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepRitualRecordDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepRitualRecordDao get() {
    return provideSleepRitualRecordDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepRitualRecordDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepRitualRecordDaoFactory(dbProvider);
  }

  /**
   * A null from the module is not passed through: the check throws, so whatever receives this DAO
   * can rely on it being present.
   */
  public static SleepRitualRecordDao provideSleepRitualRecordDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepRitualRecordDao(db));
  }
}
