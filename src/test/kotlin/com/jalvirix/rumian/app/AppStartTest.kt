/*
 * Tests the privacy gate that MainActivity shows on launch when BackendRule is built with consent
 * = false. Agreeing must store a persisted consent and remove the gate. Refusing must finish the
 * activity.
 */
package com.jalvirix.rumian.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.testing.BackendRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * consent = false makes the activity open on the privacy gate, which both tests depend on.
     */
    private val backend = BackendRule(consent = false)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun agreeingToThePrivacyGateStoresConsentAndShowsTheApp() {
        compose.onNodeWithText("欢迎使用 入眠").assertExists()
        compose.onNodeWithText("同意并继续").performClick()
        // Idling first lets the click's handling finish, including storing the consent, before the
        // assertions run.
        compose.waitForIdle()
        assertTrue(PrivacyConsentManager.hasPersistedConsent(compose.activity))
        compose.onNodeWithText("欢迎使用 入眠").assertDoesNotExist()
    }

    @Test
    fun refusingThePrivacyGateClosesTheApp() {
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }
}
