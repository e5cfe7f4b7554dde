package com.jalvirix.rumian.capability.playback.service

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.enterReadyToPlay
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.session.SessionStateMapper
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitFor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /** The services the app asked to start since the last call; Robolectric records them and starts none. */
    private fun startedServices(): List<Intent> {
        val app = shadowOf(compose.activity.application as Application)
        return generateSequence { app.nextStartedService }.toList()
    }

    @Test
    fun theServiceShowsThePlayingMixAndAFiveMinuteTimerStopsPlaybackAndTheService() {
        compose.enterReadyToPlay(backend.server)
        compose.tap("发现")
        compose.tap("雨夜篝火")
        compose.awaitTrue { playbackState().presetMixId == 1L && playbackState().whiteNoises.all { it.isPlaying } }

        // Playing asked for the playback service; here the test runs the start the system would.
        val start = startedServices().first { it.component?.className == PlaybackService::class.java.name }
        val service = Robolectric.buildService(PlaybackService::class.java, start).create().startCommand(0, 1)
        compose.awaitTrue {
            shadowOf(service.get()).lastForegroundNotification?.extras?.getString(Notification.EXTRA_TITLE) == "雨夜篝火"
        }

        compose.waitFor(hasContentDescription("倒计时"))
        compose.onAllNodes(hasContentDescription("倒计时")).onFirst().performClick()
        compose.tap("5")
        compose.awaitTrue { playbackState().presetMixId == 1L }
        // Four minutes on, the mix still holds its sounds (the players' own buffering may flicker); at five the timer stops everything.
        repeat(24) { ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS) }
        assertTrue(playbackState().presetMixId == 1L && playbackState().whiteNoises.size == 2)
        compose.awaitTrue(30_000) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            playbackState().whiteNoises.isEmpty() && playbackState().presetMixId == null
        }

        // With nothing left, the app asks the service whether it may stop, and it stops itself.
        val mayStop = startedServices().last { it.action == PlaybackService.ACTION_MAY_STOP }
        assertEquals(PlaybackService::class.java.name, mayStop.component?.className)
        service.withIntent(mayStop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun aSeekFromTheMediaSessionMovesTheMixCountdown() {
        compose.enterReadyToPlay(backend.server)
        compose.tap("发现")
        compose.tap("雨夜篝火")
        compose.awaitTrue { playbackState().mixPlayEnabled && playbackState().whiteNoises.all { it.isPlaying } }
        val start = startedServices().first { it.component?.className == PlaybackService::class.java.name }
        val service = Robolectric.buildService(PlaybackService::class.java, start).create().startCommand(0, 1)
        try {
            val controller = MediaSession.ControllerInfo.createTestOnlyControllerInfo("test", 0, 0, 0, 0, false, Bundle.EMPTY)
            val player = service.get().onGetSession(controller)!!.player
            compose.awaitTrue { player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM) }
            // A lock-screen seek to 10 minutes of the 30-minute countdown leaves 20 minutes, and it holds as the mix plays on.
            player.seekTo(600_000)
            compose.awaitTrue { kotlin.math.abs(playbackState().mixPlayRemainingMs - 1_200_000) <= 2_000 }
            repeat(3) { ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) }
            assertEquals(1_190_000.0, playbackState().mixPlayRemainingMs.toDouble(), 11_000.0)
            assertEquals(610_000.0, player.currentPosition.toDouble(), 11_000.0)
        } finally {
            service.destroy() // Media3 allows one live session per id in the process.
        }
    }

    // The session state is Media3's protected SimpleBasePlayer.State, as in the mapper.
    @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
    @Test
    fun aMixTimerLeftOnWithNoSoundsMapsToAnIdleSession() {
        val state = SessionStateMapper(compose.activity)
            .mapMixState(PlaybackUiState(mixPlayEnabled = true), canPlayNext = false, canPlayPrevious = false)
        assertEquals(Player.STATE_IDLE, state.playbackState)
    }
}
