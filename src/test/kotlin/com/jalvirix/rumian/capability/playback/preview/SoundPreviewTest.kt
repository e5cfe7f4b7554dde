package com.jalvirix.rumian.capability.playback.preview

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.enterReadyToPlay
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// A tall screen keeps the sound cards clear of the random-combination button.
@Config(qualifiers = "w360dp-h1600dp")
class SoundPreviewTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun thunder() = playbackState().whiteNoises.firstOrNull { it.soundId == THUNDER }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aVipSoundIsAnEndingPreviewWhoseUpgradeOpensMemberPayUntilTheUserIsVip() {
        // Member pay asks for a signed-in user, so the listener signs in (and is not VIP).
        compose.enterReadyToPlay(backend.server) { signInWithWechat("sleeper") }
        compose.tap("发现")
        compose.tap("自由组合")
        // The card's tile, which holds the sound's glyph, takes the tap.
        compose.tap("☁")

        // A user who isn't VIP gets the server's preview grant, which the VIP sheet shows; the trial then stops.
        // The first play and sheet load the player's and the sheet's classes, which is slow on a busy machine.
        compose.waitFor(hasText("当前VIP声音仅试听片段"), 60_000)
        compose.awaitTrue(60_000) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            thunder() == null
        }
        // The ended sheet stays, and its upgrade closes it and opens member pay.
        compose.tap("开通会员")
        compose.waitForText("年度会员")
        assertTrue(!shown("当前VIP声音仅试听片段"))

        // Once the server counts the user as VIP, the same tap plays the whole sound, looping, no sheet.
        backend.server.setVip(backend.server.store.users.single().id, true)
        compose.pressBack()
        compose.tap("☁")
        compose.awaitTrue { thunder()?.isPlaying == true }
        assertTrue(!thunder()!!.isPreview)
        assertTrue(!shown("当前VIP声音仅试听片段"))
    }

    private companion object {
        const val THUNDER = 5L
    }
}
