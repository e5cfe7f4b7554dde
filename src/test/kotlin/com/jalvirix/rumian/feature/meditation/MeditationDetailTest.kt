/*
 * Enters as a server guest and reaches a body-scan meditation through the discover tab. It checks
 * that the header tag and the first voice's track are shown. It then switches the guide voice and
 * checks that the first voice's track is gone, that the other voice's track appears, and that
 * tapping it plays content 1003.
 */
package com.jalvirix.rumian.feature.meditation

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.reveal
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationDetailTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun headerTagsAndMentorPickerSwitchTheTracks() {
        compose.enterWithServerGuest(backend.server)
        compose.activity.setNetworkOnline(true)
        compose.tap("发现")
        // The tabs must be tapped in this order: the discover tab, then the meditation tab, then
        // the programme.
        compose.tap("冥想")
        compose.tap("身体扫描")
        compose.waitForText("入门")
        compose.reveal("放松腰背")

        // Another guide voice has only its own recording of the first track.
        compose.onAllNodes(hasText("安然") and hasClickAction()).onFirst().performClick()
        // The test waits up to 15 seconds until no node with the previous voice's track is left.
        // Only then does it look for the new voice's track.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("放松腰背")).fetchSemanticsNodes().isEmpty() }
        compose.reveal("放松肩颈")
        // Its track plays that voice's recording.
        compose.tap("放松肩颈")
        // Content 1003 is this voice's recording of the tapped track.
        compose.awaitTrue(20_000) { playbackState().contentId == 1003L }
    }
}
