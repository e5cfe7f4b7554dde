/*
 * Stores and checks whether the user has agreed to the current privacy consent version, kept as an
 * integer in a private SharedPreferences file. Granting writes the current version, revoking
 * removes it and turns off crash collection, and checking goes through the static helper so
 * callers holding only a Context get the same answer.
 */
package com.jalvirix.rumian.core.privacy

import android.content.Context
import android.content.SharedPreferences
import com.jalvirix.rumian.core.observability.CrashReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

@Singleton
class PrivacyConsentManager @Inject constructor(
    @param:ApplicationContext context: Context,
) {
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun hasUserConsent(): Boolean {
        return hasPersistedConsent(appContext)
    }

    fun grantUserConsent() {
        preferences.edit()
            .putInt(KEY_CONSENT_VERSION, CURRENT_CONSENT_VERSION)
            .apply()
    }

    fun revokeUserConsent() {
        preferences.edit()
            .remove(KEY_CONSENT_VERSION)
            .apply()
        // Granting never switches collection back on; only revocation changes it here.
        CrashReporter.setCollectionEnabled(false)
    }

    companion object {
        private const val PREFERENCES_NAME = "privacy_consent"
        private const val KEY_CONSENT_VERSION = "privacy_consent_version"
        private const val CURRENT_CONSENT_VERSION = 4

        // Consent stored for an older consent version does not count.
        @JvmStatic
        fun hasPersistedConsent(context: Context): Boolean {
            // A missing key reads as 0, so a user who never granted has no consent.
            return context.applicationContext
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_CONSENT_VERSION, 0) >= CURRENT_CONSENT_VERSION
        }
    }
}
