/*
 * Exposes a DataVersionDao to the dependency graph by pairing the AppDatabase provider with
 * DatabaseModule's provideDataVersionDao. get() does the database lookup and the static method
 * does the DAO lookup.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.DataVersionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDataVersionDaoFactory implements Factory<DataVersionDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideDataVersionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DataVersionDao get() {
    return provideDataVersionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideDataVersionDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideDataVersionDaoFactory(dbProvider);
  }

  /**
   * Rejects a null from the module with an exception and caches nothing, so each call repeats the
   * module lookup.
   */
  public static DataVersionDao provideDataVersionDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDataVersionDao(db));
  }
}
