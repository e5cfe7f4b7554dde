/*
 * Builds ProfileDetailViewModel instances for Dagger from three providers: a UserSessionManager,
 * an AuthRepository and a MediaCacheManager. The constructor and create() only keep the providers
 * and resolve nothing. get() pulls one value from each provider and hands them to newInstance, the
 * only place that calls the view model's constructor.
 */
package com.jalvirix.rumian.feature.profile;

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileDetailViewModel_Factory implements Factory<ProfileDetailViewModel> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  public ProfileDetailViewModel_Factory(Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
  }

  @Override
  public ProfileDetailViewModel get() {
    // The argument order must match newInstance and the view model's constructor. Each call
    // resolves all three providers again and returns a new view model instead of reusing an
    // earlier one.
    return newInstance(userSessionManagerProvider.get(), authRepositoryProvider.get(), mediaCacheManagerProvider.get());
  }

  public static ProfileDetailViewModel_Factory create(
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    // This static entry point does the same as the public constructor and stores the three
    // providers unchanged.
    return new ProfileDetailViewModel_Factory(userSessionManagerProvider, authRepositoryProvider, mediaCacheManagerProvider);
  }

  public static ProfileDetailViewModel newInstance(UserSessionManager userSessionManager,
      AuthRepository authRepository, MediaCacheManager mediaCacheManager) {
    return new ProfileDetailViewModel(userSessionManager, authRepository, mediaCacheManager);
  }
}
