/*
 * Constructs SleepRitualRepository objects from two providers, one for the Android Context and one
 * for SleepRitualRecordDao. get() resolves both and passes them to newInstance, which calls the
 * constructor, while create() only stores the providers so they are resolved later.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import android.content.Context;

import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRitualRepository_Factory implements Factory<SleepRitualRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SleepRitualRecordDao> sleepRitualRecordDaoProvider;

  public SleepRitualRepository_Factory(Provider<Context> contextProvider,
      Provider<SleepRitualRecordDao> sleepRitualRecordDaoProvider) {
    this.contextProvider = contextProvider;
    this.sleepRitualRecordDaoProvider = sleepRitualRecordDaoProvider;
  }

  @Override
  public SleepRitualRepository get() {
    // Both providers are queried on every call, so each get() builds a new repository from
    // whatever Context and DAO they supply at that moment, with the Context resolved first.
    return newInstance(contextProvider.get(), sleepRitualRecordDaoProvider.get());
  }

  public static SleepRitualRepository_Factory create(Provider<Context> contextProvider,
      Provider<SleepRitualRecordDao> sleepRitualRecordDaoProvider) {
    return new SleepRitualRepository_Factory(contextProvider, sleepRitualRecordDaoProvider);
  }

  public static SleepRitualRepository newInstance(Context context,
      SleepRitualRecordDao sleepRitualRecordDao) {
    return new SleepRitualRepository(context, sleepRitualRecordDao);
  }
}
