/*
 * Builds ProfileViewModel instances for Dagger from three providers: a UserSessionManager, an
 * AuthRepository and a SleepReportRepository. The constructor and create() only store the
 * providers. get() resolves all three providers at call time and forwards the values to
 * newInstance, the only place that calls the view model's constructor, so a change to that
 * constructor must be made there too.
 */
package com.jalvirix.rumian.feature.profile;

import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.auth.AuthRepository;
import com.jalvirix.rumian.data.repository.report.SleepReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  public ProfileViewModel_Factory(Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The providers are read in the same order as the constructor parameters. Nothing is cached,
    // so every get() yields a new ProfileViewModel.
    return newInstance(userSessionManagerProvider.get(), authRepositoryProvider.get(), sleepReportRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    // This static entry point does the same as calling the public constructor with the same three
    // providers.
    return new ProfileViewModel_Factory(userSessionManagerProvider, authRepositoryProvider, sleepReportRepositoryProvider);
  }

  public static ProfileViewModel newInstance(UserSessionManager userSessionManager,
      AuthRepository authRepository, SleepReportRepository sleepReportRepository) {
    return new ProfileViewModel(userSessionManager, authRepository, sleepReportRepository);
  }
}
