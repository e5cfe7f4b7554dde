/*
 * Builds MemberPayViewModel objects from five providers, one of which supplies an Android Context.
 * The container calls create for the factory and get for each ViewModel; get reads every provider
 * and forwards the values to newInstance in constructor order. newInstance can also take
 * ready-made dependencies directly.
 */
package com.jalvirix.rumian.feature.membership;

import android.content.Context;

import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.auth.AuthRepository;
import com.jalvirix.rumian.data.repository.membership.PayRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemberPayViewModel_Factory implements Factory<MemberPayViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<NetworkStatusProvider> networkStatusProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * The Context comes from whatever binding the graph has for Context, so which Context the
   * ViewModel holds is decided there.
   */
  private final Provider<Context> contextProvider;

  public MemberPayViewModel_Factory(Provider<PayRepository> payRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<Context> contextProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MemberPayViewModel get() {
    // Providers are read in constructor order, and any exception from one of them stops creation.
    // Each successful call yields a new ViewModel.
    return newInstance(payRepositoryProvider.get(), authRepositoryProvider.get(), networkStatusProvider.get(), userSessionManagerProvider.get(), contextProvider.get());
  }

  public static MemberPayViewModel_Factory create(Provider<PayRepository> payRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<Context> contextProvider) {
    // A new factory is returned on every call, the same as using the constructor.
    return new MemberPayViewModel_Factory(payRepositoryProvider, authRepositoryProvider, networkStatusProvider, userSessionManagerProvider, contextProvider);
  }

  public static MemberPayViewModel newInstance(PayRepository payRepository,
      AuthRepository authRepository, NetworkStatusProvider networkStatusProvider,
      UserSessionManager userSessionManager, Context context) {
    // All five parameter types differ, so a reordered argument list fails to compile.
    return new MemberPayViewModel(payRepository, authRepository, networkStatusProvider, userSessionManager, context);
  }
}
