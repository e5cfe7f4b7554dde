/*
 * Runs breathing practice inside MainActivity against the stub backend. The first test picks the
 * box pattern the server supplies, switches the guide to the wave style with haptics, checks those
 * settings persist and reach the vibrator, and lets a full session run until its completion is
 * posted. The second checks phase resolution for the 4-7-8 pattern, how a requested length is
 * rounded down to whole cycles, that an early quit is sent only after five seconds, and the wave
 * audio URL from the server. Time moves only by idling the main looper for set spans.
 */
package com.jalvirix.rumian.feature.breathing

import android.content.Context
import android.os.VibratorManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitForText
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BreathingTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun guideSettingsThenASyncedPatternRunsItsPhasesAndItsCompletionReachesTheServer() {
        compose.enterWithServerGuest(backend.server)
        compose.tap("发现")
        compose.tap("呼吸")
        // Box breathing exists only in the server's patterns, not in the built-in list.
        compose.tap("箱式呼吸")
        compose.waitForText("节奏  4 · 4 · 4 · 4")

        compose.onNodeWithContentDescription("呼吸设置").performClick()
        compose.onNodeWithContentDescription("海浪版").performClick()
        compose.tap("触感提示")
        val prefs = compose.activity.getSharedPreferences("breathing_guide_settings", Context.MODE_PRIVATE)
        // The settings are written to preferences, so the wait reads them there rather than from
        // the screen.
        compose.awaitTrue { prefs.getString("guide_style", null) == "wave" && prefs.getBoolean("haptic_enabled", false) }
        compose.pressBack()
        compose.waitForText("海浪版引导")

        compose.tap("开始练习")
        compose.waitForText("吸气")
        val vibrator = shadowOf(compose.activity.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        // Any vibration time recorded on the shadow means a haptic cue was sent.
        compose.awaitTrue { vibrator.milliseconds > 0 }
        // Four seconds on, box breathing's 4 s inhale is over and the hold follows.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        compose.waitForText("屏息")

        // The default 4 minutes are 15 whole cycles of 16 s; at the end the completion is sent.
        ShadowLooper.idleMainLooper(240, TimeUnit.SECONDS)
        compose.awaitTrue {
            // 240 s is 15 cycles of 16 s, so the whole default length ran to completion.
            backend.read { breathing.any { it.patternCode == "box" && it.completed && it.durationSeconds == 240 } } == true
        }
    }

    @Test
    fun phasesFollowTheStepsAnEarlyQuitIsSentOnlyAfterFiveSecondsAndWaveAudioComesFromTheServer() {
        compose.enterWithServerGuest(backend.server)
        val vm = compose.viewModel<BreathingSessionViewModel>()
        // The phase at each second of a 4-7-8 cycle (19 s), wrapping into the next cycle.
        val phases = listOf(0, 3, 4, 10, 11, 18, 19).map {
            resolveBreathingPhase(BreathingPatterns.fourSevenEight, it).step.type
        }
        assertEquals(
            listOf(
                BreathingStepType.INHALE, BreathingStepType.INHALE, BreathingStepType.HOLD, BreathingStepType.HOLD,
                BreathingStepType.MOUTH_EXHALE, BreathingStepType.MOUTH_EXHALE, BreathingStepType.INHALE,
            ),
            phases,
        )

        // 2 minutes of box breathing round down to 7 cycles of 16 s.
        vm.start("box", 2)
        compose.awaitTrue { !vm.uiState.value.loading }
        // 120 s ÷ 16 s is 7.5, kept as 7 cycles, 7 × 16 = 112 s.
        assertEquals(112, vm.uiState.value.durationSeconds)
        // A quit at 3 s is under five seconds, so nothing is sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        vm.finishEarly()
        vm.start("478", 2)
        // A quit at 9 s is past five seconds and is sent with quitAtSeconds 9.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        vm.finishEarly()
        compose.awaitTrue { backend.read { breathing.isNotEmpty() } == true }

        val url = runBlocking { vm.getBackgroundAudioUrl("box", BreathingGuideStyle.WAVE) }
        // url is passed as the message so a failure shows what came back.
        assertTrue(url.orEmpty(), url.orEmpty().endsWith("files/audio/sound/1.wav"))
        // Read after a later request has come back, so a wrongly sent early quit would be there.
        val sent = backend.read { breathing.map { listOf(it.patternCode, it.completed, it.quitAtSeconds) } }
        assertEquals(listOf(listOf("478", false, 9)), sent)
    }
}
