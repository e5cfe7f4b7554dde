/*
 * Injects a PrivacyConsentManager into MainActivity. injectMembers pulls one instance from the
 * provider and passes it to the static injectPrivacyConsentManager, which callers can also use
 * with an instance they already hold.
 */
package com.jalvirix.rumian.app;

import com.jalvirix.rumian.core.privacy.PrivacyConsentManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PrivacyConsentManager> privacyConsentManagerProvider;

  public MainActivity_MembersInjector(
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    this.privacyConsentManagerProvider = privacyConsentManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<PrivacyConsentManager> privacyConsentManagerProvider) {
    return new MainActivity_MembersInjector(privacyConsentManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is asked again on every call, so repeated injection may assign a different
    // instance.
    injectPrivacyConsentManager(instance, privacyConsentManagerProvider.get());
  }

  public static void injectPrivacyConsentManager(MainActivity instance,
      PrivacyConsentManager privacyConsentManager) {
    // Assigns the field directly, so the field must stay visible to this package.
    instance.privacyConsentManager = privacyConsentManager;
  }
}
