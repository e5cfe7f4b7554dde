/*
 * Hands out a SleepBackgroundSoundDao. The factory holds just an AppDatabase provider; get()
 * resolves it, and provideSleepBackgroundSoundDao asks DatabaseModule.INSTANCE for the DAO and
 * checks that it is not null.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSleepBackgroundSoundDaoFactory implements Factory<SleepBackgroundSoundDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSleepBackgroundSoundDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * Nothing is kept between calls, so repeated calls repeat the provider and module lookups;
   * instance sharing rests on how those are scoped.
   */
  @Override
  public SleepBackgroundSoundDao get() {
    return provideSleepBackgroundSoundDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSleepBackgroundSoundDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSleepBackgroundSoundDaoFactory(dbProvider);
  }

  public static SleepBackgroundSoundDao provideSleepBackgroundSoundDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSleepBackgroundSoundDao(db));
  }
}
