/*
 * Builds MyOrderViewModel objects from three providers. The container calls create for the
 * factory, then get for each ViewModel; get reads each provider once and forwards the values to
 * newInstance, which invokes the constructor.
 */
package com.jalvirix.rumian.feature.membership;

import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.membership.PayRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyOrderViewModel_Factory implements Factory<MyOrderViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<NetworkStatusProvider> networkStatusProvider;

  /**
   * Keeps the providers uncalled until get runs, so creating the factory builds no dependency.
   */
  public MyOrderViewModel_Factory(Provider<PayRepository> payRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.networkStatusProvider = networkStatusProvider;
  }

  @Override
  public MyOrderViewModel get() {
    // The argument order here differs from the field order, with network status last, and it must
    // follow the ViewModel constructor, not the fields. Each call yields a new ViewModel.
    return newInstance(payRepositoryProvider.get(), userSessionManagerProvider.get(), networkStatusProvider.get());
  }

  public static MyOrderViewModel_Factory create(Provider<PayRepository> payRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    return new MyOrderViewModel_Factory(payRepositoryProvider, userSessionManagerProvider, networkStatusProvider);
  }

  public static MyOrderViewModel newInstance(PayRepository payRepository,
      UserSessionManager userSessionManager, NetworkStatusProvider networkStatusProvider) {
    // The three parameter types are distinct, so a swapped order is caught at compile time.
    return new MyOrderViewModel(payRepository, userSessionManager, networkStatusProvider);
  }
}
