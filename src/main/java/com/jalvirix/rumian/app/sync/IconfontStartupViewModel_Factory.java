/*
 * Builds IconfontStartupViewModel instances for Dagger from one IconfontManager provider. create
 * stores the provider, get resolves it on each call, and newInstance runs the constructor with the
 * result.
 */
package com.jalvirix.rumian.app.sync;

import com.jalvirix.rumian.data.repository.iconfont.IconfontManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IconfontStartupViewModel_Factory implements Factory<IconfontStartupViewModel> {
  private final Provider<IconfontManager> iconfontManagerProvider;

  public IconfontStartupViewModel_Factory(Provider<IconfontManager> iconfontManagerProvider) {
    this.iconfontManagerProvider = iconfontManagerProvider;
  }

  @Override
  public IconfontStartupViewModel get() {
    return newInstance(iconfontManagerProvider.get());
  }

  public static IconfontStartupViewModel_Factory create(
      Provider<IconfontManager> iconfontManagerProvider) {
    return new IconfontStartupViewModel_Factory(iconfontManagerProvider);
  }

  /**
   * Static, so callers that already hold an IconfontManager can build the view model without a
   * factory or provider.
   */
  public static IconfontStartupViewModel newInstance(IconfontManager iconfontManager) {
    return new IconfontStartupViewModel(iconfontManager);
  }
}
