/*
 * Fills in SleepApp's four dependency fields after the object exists. Each field gets a Provider
 * rather than an object, so nothing is built here: an AppVisibilityObserver,
 * SleepPlaybackRecorder, LocalStorageMaintenance or ContentSyncLifecycleObserver is obtained only
 * by a later get() on its provider. The injector is made with create() or the constructor, then
 * injectMembers is called with the SleepApp instance.
 */
package com.jalvirix.rumian.app;

import com.jalvirix.rumian.capability.playback.sleeprecord.SleepPlaybackRecorder;
import com.jalvirix.rumian.capability.sleepmonitor.lifecycle.AppVisibilityObserver;
import com.jalvirix.rumian.core.database.maintenance.LocalStorageMaintenance;
import com.jalvirix.rumian.data.repository.content.ContentSyncLifecycleObserver;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SleepApp_MembersInjector implements MembersInjector<SleepApp> {
  // Kept for the injector's whole life; the same Provider reference is written into every SleepApp
  // passed to injectMembers.
  private final Provider<AppVisibilityObserver> appVisibilityObserverProvider;

  private final Provider<SleepPlaybackRecorder> sleepPlaybackRecorderProvider;

  private final Provider<LocalStorageMaintenance> localStorageMaintenanceProvider;

  private final Provider<ContentSyncLifecycleObserver> contentSyncLifecycleObserverProvider;

  public SleepApp_MembersInjector(
      Provider<AppVisibilityObserver> appVisibilityObserverProvider,
      Provider<SleepPlaybackRecorder> sleepPlaybackRecorderProvider,
      Provider<LocalStorageMaintenance> localStorageMaintenanceProvider,
      Provider<ContentSyncLifecycleObserver> contentSyncLifecycleObserverProvider) {
    this.appVisibilityObserverProvider = appVisibilityObserverProvider;
    this.sleepPlaybackRecorderProvider = sleepPlaybackRecorderProvider;
    this.localStorageMaintenanceProvider = localStorageMaintenanceProvider;
    this.contentSyncLifecycleObserverProvider = contentSyncLifecycleObserverProvider;
  }

  // Static factory with the same effect as the constructor.
  public static MembersInjector<SleepApp> create(
      Provider<AppVisibilityObserver> appVisibilityObserverProvider,
      Provider<SleepPlaybackRecorder> sleepPlaybackRecorderProvider,
      Provider<LocalStorageMaintenance> localStorageMaintenanceProvider,
      Provider<ContentSyncLifecycleObserver> contentSyncLifecycleObserverProvider) {
    return new SleepApp_MembersInjector(appVisibilityObserverProvider, sleepPlaybackRecorderProvider, localStorageMaintenanceProvider, contentSyncLifecycleObserverProvider);
  }

  @Override
  public void injectMembers(SleepApp instance) {
    injectAppVisibilityObserverProvider(instance, appVisibilityObserverProvider);
    injectSleepPlaybackRecorderProvider(instance, sleepPlaybackRecorderProvider);
    injectLocalStorageMaintenanceProvider(instance, localStorageMaintenanceProvider);
    injectContentSyncLifecycleObserverProvider(instance, contentSyncLifecycleObserverProvider);
  }

  // Assigns straight to the field, so SleepApp must declare it non-private and non-final. The
  // static form lets a caller set one field without holding an injector.
  public static void injectAppVisibilityObserverProvider(SleepApp instance,
      Provider<AppVisibilityObserver> appVisibilityObserverProvider) {
    instance.appVisibilityObserverProvider = appVisibilityObserverProvider;
  }

  public static void injectSleepPlaybackRecorderProvider(SleepApp instance,
      Provider<SleepPlaybackRecorder> sleepPlaybackRecorderProvider) {
    instance.sleepPlaybackRecorderProvider = sleepPlaybackRecorderProvider;
  }

  public static void injectLocalStorageMaintenanceProvider(SleepApp instance,
      Provider<LocalStorageMaintenance> localStorageMaintenanceProvider) {
    instance.localStorageMaintenanceProvider = localStorageMaintenanceProvider;
  }

  public static void injectContentSyncLifecycleObserverProvider(SleepApp instance,
      Provider<ContentSyncLifecycleObserver> contentSyncLifecycleObserverProvider) {
    instance.contentSyncLifecycleObserverProvider = contentSyncLifecycleObserverProvider;
  }
}
