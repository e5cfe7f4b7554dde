/*
 * Performs field injection on an existing WXEntryActivity. injectMembers resolves both providers
 * on each call, assigning the auth manager first and then the privacy consent manager. The static
 * inject methods each write one field by direct assignment, so those fields must stay non-private
 * and visible from this package.
 */
package com.jalvirix.rumian.wxapi;

import com.jalvirix.rumian.core.privacy.PrivacyConsentManager;
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WXEntryActivity_MembersInjector implements MembersInjector<WXEntryActivity> {
  private final Provider<WechatAuthManager> wechatAuthManagerProvider;

  private final Provider<PrivacyConsentManager> privacyConsentManagerProvider;

  public WXEntryActivity_MembersInjector(Provider<WechatAuthManager> wechatAuthManagerProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    this.wechatAuthManagerProvider = wechatAuthManagerProvider;
    this.privacyConsentManagerProvider = privacyConsentManagerProvider;
  }

  public static MembersInjector<WXEntryActivity> create(
      Provider<WechatAuthManager> wechatAuthManagerProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    return new WXEntryActivity_MembersInjector(wechatAuthManagerProvider, privacyConsentManagerProvider);
  }

  @Override
  public void injectMembers(WXEntryActivity instance) {
    // Each call resolves both providers again, so injecting the same activity twice replaces both
    // fields.
    injectWechatAuthManager(instance, wechatAuthManagerProvider.get());
    injectPrivacyConsentManager(instance, privacyConsentManagerProvider.get());
  }

  public static void injectWechatAuthManager(WXEntryActivity instance,
      WechatAuthManager wechatAuthManager) {
    instance.wechatAuthManager = wechatAuthManager;
  }

  public static void injectPrivacyConsentManager(WXEntryActivity instance,
      PrivacyConsentManager privacyConsentManager) {
    instance.privacyConsentManager = privacyConsentManager;
  }
}
