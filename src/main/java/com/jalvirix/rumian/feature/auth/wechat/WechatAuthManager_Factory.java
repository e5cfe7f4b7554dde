/*
 * Builds WechatAuthManager objects for Dagger by taking a Context and a PrivacyConsentManager from
 * two providers and passing both to the manager's constructor.
 */
package com.jalvirix.rumian.feature.auth.wechat;

import android.content.Context;

import com.jalvirix.rumian.core.privacy.PrivacyConsentManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WechatAuthManager_Factory implements Factory<WechatAuthManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PrivacyConsentManager> privacyConsentManagerProvider;

  public WechatAuthManager_Factory(Provider<Context> contextProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    this.contextProvider = contextProvider;
    this.privacyConsentManagerProvider = privacyConsentManagerProvider;
  }

  @Override
  public WechatAuthManager get() {
    // Both providers are queried on every call and the factory keeps no instance, so each get
    // returns a newly constructed manager. Whether the two dependencies are shared depends on the
    // providers.
    return newInstance(contextProvider.get(), privacyConsentManagerProvider.get());
  }

  public static WechatAuthManager_Factory create(Provider<Context> contextProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    return new WechatAuthManager_Factory(contextProvider, privacyConsentManagerProvider);
  }

  /**
   * Lets code that already holds both dependencies build the manager directly, without going
   * through the providers.
   */
  public static WechatAuthManager newInstance(Context context,
      PrivacyConsentManager privacyConsentManager) {
    return new WechatAuthManager(context, privacyConsentManager);
  }
}
