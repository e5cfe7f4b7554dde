/*
 * Yields a PlayResourceAuthDao from the AppDatabase supplied by dbProvider, with
 * DatabaseModule.INSTANCE doing the lookup inside the static providePlayResourceAuthDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePlayResourceAuthDaoFactory implements Factory<PlayResourceAuthDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvidePlayResourceAuthDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlayResourceAuthDao get() {
    return providePlayResourceAuthDao(dbProvider.get());
  }

  /**
   * Same as calling the constructor: the provider is stored, and it is not invoked until get()
   * runs.
   */
  public static DatabaseModule_ProvidePlayResourceAuthDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvidePlayResourceAuthDaoFactory(dbProvider);
  }

  /**
   * Throws on a null module result instead of returning it.
   */
  public static PlayResourceAuthDao providePlayResourceAuthDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlayResourceAuthDao(db));
  }
}
