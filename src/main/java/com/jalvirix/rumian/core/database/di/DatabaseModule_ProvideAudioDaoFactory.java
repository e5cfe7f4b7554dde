/*
 * Supplies an AudioDao on request: get() takes an AppDatabase from the held provider and passes it
 * to provideAudioDao, which asks the DatabaseModule singleton for the DAO.
 */
package com.jalvirix.rumian.core.database.di;

import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.AudioDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideAudioDaoFactory implements Factory<AudioDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideAudioDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AudioDao get() {
    return provideAudioDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAudioDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideAudioDaoFactory(dbProvider);
  }

  /**
   * A null from the module is rejected here with an exception rather than handed on. Nothing is
   * cached, so every get() asks the module again.
   */
  public static AudioDao provideAudioDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAudioDao(db));
  }
}
