/*
 * Hands out a CategoryDao: get() resolves the AppDatabase through dbProvider, and the static
 * provideCategoryDao obtains the DAO from DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.CategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideCategoryDaoFactory implements Factory<CategoryDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideCategoryDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CategoryDao get() {
    return provideCategoryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCategoryDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideCategoryDaoFactory(dbProvider);
  }

  /**
   * Usable without a factory instance when a database is already at hand. A null result from the
   * module throws instead of being returned.
   */
  public static CategoryDao provideCategoryDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCategoryDao(db));
  }
}
