/*
 * Provides a SleepAudioEventDao: each get() resolves the AppDatabase from dbProvider and delegates
 * to the static provideSleepAudioEventDao, which calls DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepAudioEventDaoFactory implements Factory<SleepAudioEventDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepAudioEventDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SleepAudioEventDao get() {
    return provideSleepAudioEventDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepAudioEventDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepAudioEventDaoFactory(dbProvider);
  }

  /**
   * A null DAO from the module is turned into an exception here, so the failure points at the
   * module method rather than at later use.
   */
  public static SleepAudioEventDao provideSleepAudioEventDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepAudioEventDao(db));
  }
}
