package com.jalvirix.rumian.data.repository.alarmreminder;

import com.jalvirix.rumian.core.network.ApiService;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderLocalStore;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmReminderRepository_Factory implements Factory<AlarmReminderRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<AlarmReminderLocalStore> localStoreProvider;

  private final Provider<AlarmReminderScheduler> schedulerProvider;

  public AlarmReminderRepository_Factory(Provider<ApiService> apiProvider,
      Provider<AlarmReminderLocalStore> localStoreProvider,
      Provider<AlarmReminderScheduler> schedulerProvider) {
    this.apiProvider = apiProvider;
    this.localStoreProvider = localStoreProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public AlarmReminderRepository get() {
    return newInstance(apiProvider.get(), localStoreProvider.get(), schedulerProvider.get());
  }

  public static AlarmReminderRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<AlarmReminderLocalStore> localStoreProvider,
      Provider<AlarmReminderScheduler> schedulerProvider) {
    return new AlarmReminderRepository_Factory(apiProvider, localStoreProvider, schedulerProvider);
  }

  public static AlarmReminderRepository newInstance(ApiService api,
      AlarmReminderLocalStore localStore, AlarmReminderScheduler scheduler) {
    return new AlarmReminderRepository(api, localStore, scheduler);
  }
}
