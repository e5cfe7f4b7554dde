/*
 * Resolves a ContentMentorDao on demand from the AppDatabase that dbProvider yields, delegating
 * the actual lookup to DatabaseModule.INSTANCE through the static provideContentMentorDao.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.ContentMentorDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideContentMentorDaoFactory implements Factory<ContentMentorDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideContentMentorDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContentMentorDao get() {
    return provideContentMentorDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideContentMentorDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideContentMentorDaoFactory(dbProvider);
  }

  /**
   * A null from the module becomes an exception here. The method takes the database directly, so
   * it needs no provider.
   */
  public static ContentMentorDao provideContentMentorDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideContentMentorDao(db));
  }
}
