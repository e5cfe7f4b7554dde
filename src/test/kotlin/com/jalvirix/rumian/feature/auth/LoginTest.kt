/*
 * Covers three ways into the app against the stub backend: use without login with the agreement
 * ticked, which gets a guest user from the server; the same unticked, which keeps only local guest
 * access; and a WeChat callback code, which signs in through the server and lands on the member
 * pay page that had asked for login. Assertions compare the app's stored session with the users
 * the stub server holds.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun useWithoutLoginWithTheAgreementTickedTakesAServerGuestSessionToHome() {
        compose.enterWithServerGuest(backend.server)
        // Waiting for home's text makes sure the entry flow has finished.
        compose.awaitTrue { compose.onAllNodesWithText("小憩一下").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("bottom_nav_home").assertExists()
        // The session is read once the screen has settled, not while the app may still write it.
        val guest = backend.server.store.users.single()
        assertEquals("guest", guest.userType)
        assertTrue(compose.session().isGuestMode && compose.session().hasToken)
        // The app's session carries the id of the one user the server created.
        assertEquals(guest.id, compose.session().userId)
    }

    @Test
    fun useWithoutLoginUntickedOnlySavesLocalGuestAccess() {
        compose.enterAsGuest()
        compose.awaitTrue { compose.onAllNodesWithText("小憩一下").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.session().isGuestMode)
        // An empty access token and no server user show nothing was requested from the backend.
        assertEquals("", compose.session().accessToken)
        assertTrue(backend.server.store.users.isEmpty())
    }

    @Test
    fun aWechatCallbackCodeSignsInThroughTheServerAndReturnsToTheRedirect() {
        compose.enterAsGuest()
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // A guest opening member pay is sent to login_required/member_pay.
        compose.tap("开通会员")
        // WXEntryActivity hands the callback's code on; user/wechatLogin answers the session.
        compose.signInWithWechat("wx-user-1")
        compose.waitForText("月度会员")
        // The stub server keys the new user by the openId tied to the callback code.
        val user = backend.server.store.users.single { it.openId == "wx-user-1" }
        // Session and server agree on who signed in.
        assertEquals(user.id, compose.session().userId)
    }
}
