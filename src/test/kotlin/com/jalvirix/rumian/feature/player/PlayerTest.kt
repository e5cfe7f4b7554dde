/*
 * Gets ready to play as a signed-in user, made VIP on the server, and opens mix 1 in the player
 * from the discover tab. It then favourites the mix and creates a playlist with it, and checks
 * pause and play. It skips to the next mix in the queue, adds that mix to the same playlist, sets
 * a 30-minute timer and changes the play mode. Each action is checked through the server store,
 * the playback state or the player view model.
 */
package com.jalvirix.rumian.feature.player

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.enterReadyToPlay
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * The helper waits for the description and then clicks its first match, because the player may
     * have more than one node with the same description.
     */
    private fun press(description: String) {
        compose.waitFor(hasContentDescription(description))
        compose.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    }

    /**
     * This is true only when the preset id matches, at least one sound exists, and every sound is
     * playing and none is a preview.
     */
    private fun playing(mixId: Long) = playbackState().let { state ->
        state.presetMixId == mixId && state.whiteNoises.isNotEmpty() && state.whiteNoises.all { it.isPlaying && !it.isPreview }
    }

    @Test
    fun aMixOpensInThePlayerWhichPausesSkipsTimesFavouritesAndAddsToAPlaylist() {
        // Favourites and playlists need a signed-in user.
        compose.enterReadyToPlay(backend.server) { signInWithWechat("listener") }
        // single() requires exactly one user in the store after sign-in.
        val user = backend.server.store.users.single().id
        // VIP, so the next mixes in the queue play whole rather than as previews.
        backend.server.setVip(user, true)
        compose.tap("发现")
        compose.tap("雨夜篝火")
        // With no bottom navigation home tab left, the player has replaced the main screen.
        compose.awaitTrue { playing(1L) && compose.onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isEmpty() }
        // Mix 1 is checked to be sound 1 followed by sound 3, in that order.
        assertEquals(listOf(1L, 3L), playbackState().whiteNoises.map { it.soundId })

        press("收藏")
        compose.awaitTrue {
            // A mix is favourited as targetType 1 with its own id as the target id.
            backend.read { favorites.any { it.userId == user && it.targetType == 1 && it.targetId == 1L && it.favorited } } == true
        }

        press("更多")
        compose.tap("加至播单")
        compose.tap("新建播单")
        // The new-playlist text field must exist before text is typed into it.
        compose.waitFor(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("夜里")
        compose.tap("创建")
        compose.waitForText("夜里")
        compose.tap("加入")
        compose.awaitTrue {
            // The new playlist must hold mix 1 as an item of type 1.
            backend.read { playlists.any { p -> p.name == "夜里" && p.items.any { it.itemType == 1 && it.itemId == 1L } } } == true
        }

        press("暂停")
        compose.awaitTrue { playbackState().whiteNoises.none { it.isPlaying } }
        press("播放")
        compose.awaitTrue { playing(1L) }

        // Next takes the following mix of the queue the player was opened with.
        press("下一集")
        // currentQueueIndex is zero-based, so 1 is the second mix, mix 2.
        compose.awaitTrue { playing(2L) && playbackState().currentQueueIndex == 1 }
        // Adding to a playlist now acts on the mix that plays.
        press("更多")
        compose.tap("加至播单")
        // The playlist made above already exists, so the sheet goes straight to "加入".
        compose.tap("加入")
        compose.awaitTrue {
            backend.read { playlists.any { p -> p.name == "夜里" && p.items.any { it.itemType == 1 && it.itemId == 2L } } } == true
        }

        press("倒计时")
        compose.tap("30")
        val timer = compose.viewModel<PlayerViewModel>().timerState
        // 30 minutes is 1800 seconds. The range allows up to 10 seconds to pass before the poll
        // sees the timer.
        compose.awaitTrue { timer.value.isActive && timer.value.remainingSeconds in 1_790..1_800 }

        press("播放列表")
        compose.tap("顺序播放")
        // Tapping the mode shown as "顺序播放" is expected to switch it to SINGLE_REPEAT.
        compose.awaitTrue { playbackState().playMode == PlayMode.SINGLE_REPEAT }
    }
}
