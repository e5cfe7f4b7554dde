/*
 * Walks the Discover tab as a server guest with the network marked online. The official mixes tab
 * shows exactly two VIP locks, the free combination tab's category chips switch the sounds listed,
 * tapping a free sound adds a layer that is not a preview to playback, and tapping a VIP sound
 * opens the preview sheet instead.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverScreenTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun tabsCategoryChipsAndVipLocks() {
        compose.enterWithServerGuest(backend.server)
        compose.activity.setNetworkOnline(true)
        compose.tap("发现")

        // Official mixes: the two VIP presets carry the lock for a guest.
        compose.waitForText("雨夜篝火")
        // Exactly two nodes carry the lock description for a guest.
        assertEquals(2, compose.onAllNodes(hasContentDescription("VIP锁定")).fetchSemanticsNodes().size)

        // Free combination: the chips switch the category's sounds.
        compose.tap("自由组合")
        compose.waitForText("雨声")
        // The second chip's sound appears only after the category switch.
        compose.tap("生活")
        compose.waitForText("篝火")

        // A free sound becomes a playing layer; a VIP sound opens the VIP preview sheet.
        compose.onNode(hasClickAction() and hasParent(hasContentDescription("篝火", substring = true))).performClick()
        // Up to 20 s for sound 3 to be playing as a full layer rather than a preview.
        compose.awaitTrue(20_000) { playbackState().whiteNoises.any { it.soundId == 3L && !it.isPreview } }
        // The click goes to the clickable child of the node whose description names the VIP sound.
        compose.onNode(hasClickAction() and hasParent(hasContentDescription("风铃，VIP", substring = true))).performClick()
        compose.waitForText("当前VIP声音仅试听片段")
    }
}
