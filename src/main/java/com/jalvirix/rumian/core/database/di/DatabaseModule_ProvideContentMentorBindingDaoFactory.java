/*
 * Supplies a ContentMentorBindingDao: get() asks dbProvider for the AppDatabase and passes it to
 * provideContentMentorBindingDao. That method gets the DAO from DatabaseModule.INSTANCE and
 * null-checks it before returning.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideContentMentorBindingDaoFactory implements Factory<ContentMentorBindingDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideContentMentorBindingDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContentMentorBindingDao get() {
    return provideContentMentorBindingDao(dbProvider.get());
  }

  /**
   * create and the constructor are interchangeable. Neither resolves the database, which happens
   * only when get() runs.
   */
  public static DatabaseModule_ProvideContentMentorBindingDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideContentMentorBindingDaoFactory(dbProvider);
  }

  public static ContentMentorBindingDao provideContentMentorBindingDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideContentMentorBindingDao(db));
  }
}
