/*
 * Tests the docked player that appears while a white noise plays. A guest starts the first
 * catalogue sound through the app's AudioPlaybackManager, taken from the Hilt graph. The test then
 * finds the player's controls by content description. PlayPause must toggle the playback state. A
 * tap on the card must open the full player, where the bottom tabs are hidden, and Back must
 * return to the docked player. Stop must clear the white noises and remove the player.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.alarm.WakeAlarmReceiverEntryPoint
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.playbackState
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BottomPlayerTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Returns false rather than throwing when no node has the description, so it can be polled.
     */
    private fun shown(description: String) =
        compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Lazy, so the entry point is looked up only when first used, after the rules have started the
     * app.
     */
    private val playback by lazy {
        EntryPointAccessors.fromApplication(
            ApplicationProvider.getApplicationContext(),
            WakeAlarmReceiverEntryPoint::class.java,
        ).audioPlaybackManager()
    }

    /**
     * True when any current white noise reports that it is playing.
     */
    private fun playing() = playbackState().whiteNoises.any { it.isPlaying }

    @Test
    fun dockedPlayerPausesResumesOpensThePlayerAndStops() {
        compose.enterAsGuest()
        // Takes the ID of the first "sound" item in the stub server's catalogue, and the stub's
        // file URL is built for that same ID.
        val soundId = backend.server.catalogue.items("sound").first().get("id").asLong
        // playWhiteNoise is a suspend call, so it is launched on the activity's lifecycle scope.
        compose.activity.lifecycleScope.launch {
            playback.playWhiteNoise(soundId, Uri.parse(backend.server.url("files/audio/sound/$soundId.wav")), title = "雨")
        }
        // Waits for both the docked player's Stop button and the playing state, so the clicks
        // below hit a player that is already showing.
        compose.awaitTrue { shown("Stop") && playing() }

        compose.onNodeWithContentDescription("PlayPause").performClick()
        compose.awaitTrue { shown("Stop") && !playing() }
        compose.onNodeWithContentDescription("PlayPause").performClick()
        compose.awaitTrue { shown("Stop") && playing() }

        // A tap on the card outside its buttons opens the player, which has no bottom tabs.
        compose.onNode(hasClickAction() and hasAnyDescendant(hasContentDescription("Stop")))
            .performTouchInput { click(percentOffset(0.3f, 0.5f)) }
        // The full player is recognised by the Home tab being gone.
        compose.awaitTrue { compose.onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isEmpty() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.awaitTrue { shown("Stop") }

        compose.onNodeWithContentDescription("Stop").performClick()
        // Stop fades the sound out first, which takes time on the main looper's clock.
        compose.awaitTrue {
            // Each poll moves the main looper's clock on by 100 ms, so the fade advances between
            // checks instead of standing still.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            playbackState().whiteNoises.isEmpty() && !shown("Stop")
        }
    }
}
