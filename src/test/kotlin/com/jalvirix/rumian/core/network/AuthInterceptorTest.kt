/*
 * Builds the real network stack, OkHttp with AuthInterceptor, then Retrofit, then AuthRepository,
 * against a StubServer whose address goes in the `rumian.baseUrl` system property. A guest session
 * gets a token; after the server expires it, a user-info call still succeeds with a different
 * token. Once the refresh token is expired too, the call fails and the stored access token is
 * empty.
 */
package com.jalvirix.rumian.core.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthInterceptorTest {
    private val server = StubServer()

    @After
    fun tearDown() {
        server.stop()
        // The property is cleared so later tests do not use this stopped server's address.
        System.clearProperty("rumian.baseUrl")
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndARefusedRefreshClearsTheSession() = runBlocking {
        // The property is set before any client or Retrofit instance is built.
        System.setProperty("rumian.baseUrl", server.start())
        val context = ApplicationProvider.getApplicationContext<Application>()
        val consent = PrivacyConsentManager(context).apply { grantUserConsent() }
        val session = UserSessionManager(context)
        val client = NetworkModule.provideOkHttp(AuthInterceptor(session, consent), context)
        val auth = AuthRepository(NetworkModule.provideApi(NetworkModule.provideRetrofit(client)), session)

        assertTrue(auth.ensureGuestSession().isSuccess)
        val firstToken = session.getAccessTokenSync()
        server.expireTokens()
        // Success after expiry shows the stack obtained a new token without the caller doing
        // anything.
        assertTrue(auth.fetchCurrentUserInfo().isSuccess)
        assertNotEquals(firstToken, session.getAccessTokenSync())

        server.expireTokens(includeRefresh = true)
        assertTrue(auth.fetchCurrentUserInfo().isFailure)
        // A refused refresh leaves the access token as an empty string.
        assertEquals("", session.getAccessTokenSync())
    }
}
