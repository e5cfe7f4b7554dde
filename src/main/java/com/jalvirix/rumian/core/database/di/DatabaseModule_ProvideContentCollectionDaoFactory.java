/*
 * Provides a ContentCollectionDao: the factory stores only the AppDatabase provider, and each
 * get() feeds a fresh lookup from it into provideContentCollectionDao, which wraps
 * DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideContentCollectionDaoFactory implements Factory<ContentCollectionDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideContentCollectionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContentCollectionDao get() {
    return provideContentCollectionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideContentCollectionDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideContentCollectionDaoFactory(dbProvider);
  }

  /**
   * The module's result goes through a null check, so a null DAO fails here with an exception
   * instead of surfacing later at a call site.
   */
  public static ContentCollectionDao provideContentCollectionDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideContentCollectionDao(db));
  }
}
