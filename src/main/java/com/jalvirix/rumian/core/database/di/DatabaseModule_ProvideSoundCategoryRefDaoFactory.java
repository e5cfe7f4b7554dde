/*
 * Provides a SoundCategoryRefDao: get() pulls the AppDatabase from the held provider, and
 * provideSoundCategoryRefDao obtains the DAO from DatabaseModule.INSTANCE.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSoundCategoryRefDaoFactory implements Factory<SoundCategoryRefDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideSoundCategoryRefDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  /**
   * No DAO is kept between calls, so every call repeats the database and module lookups.
   */
  @Override
  public SoundCategoryRefDao get() {
    return provideSoundCategoryRefDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideSoundCategoryRefDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideSoundCategoryRefDaoFactory(dbProvider);
  }

  /**
   * Throws if the module yields null.
   */
  public static SoundCategoryRefDao provideSoundCategoryRefDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSoundCategoryRefDao(db));
  }
}
