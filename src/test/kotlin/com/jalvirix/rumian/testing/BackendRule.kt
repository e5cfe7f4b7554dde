package com.jalvirix.rumian.testing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.SleepApp
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import stubs.StubServer

/**
 * Starts the replacement backend on loopback and points the app at it for one test. With consent,
 * it does what the privacy gate's Agree does, so the app opens past the gate.
 */
class BackendRule(private val consent: Boolean = true) : ExternalResource() {
    val server = StubServer()

    override fun before() {
        signOut()
        System.setProperty("rumian.baseUrl", server.start())
        if (consent) {
            val app = ApplicationProvider.getApplicationContext<Application>()
            PrivacyConsentManager(app).grantUserConsent()
            (app as? SleepApp)?.startPrivacySensitiveRuntime()
        }
    }

    override fun after() {
        server.stop()
        System.clearProperty("rumian.baseUrl")
        signOut()
    }

    /** The session store lives as long as the test JVM, so each test starts and ends signed out. */
    private fun signOut() = runBlocking {
        UserSessionManager(ApplicationProvider.getApplicationContext()).logout()
    }
}
