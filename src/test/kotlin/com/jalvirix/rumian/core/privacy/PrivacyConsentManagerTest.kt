/*
 * Checks under Robolectric, with a plain Application, that consent starts absent for a fresh
 * context, that grantUserConsent makes hasUserConsent true on the same manager, and that
 * revokeUserConsent clears what the static hasPersistedConsent reads back from the context alone.
 */
package com.jalvirix.rumian.core.privacy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyConsentManagerTest {
    @Test
    fun consentIsStoredUntilRevoked() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val manager = PrivacyConsentManager(context)
        assertFalse(PrivacyConsentManager.hasPersistedConsent(context))
        manager.grantUserConsent()
        assertTrue(manager.hasUserConsent())
        manager.revokeUserConsent()
        assertFalse(PrivacyConsentManager.hasPersistedConsent(context))
    }
}
