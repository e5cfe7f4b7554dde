/*
 * Opens the moon-town story as a server guest and checks its detail page. The chapter list shows a
 * trial lock only on the VIP chapter, and a free chapter plays. Favouriting asks a guest to log
 * in; continuing as a guest returns to the story, and the share sheet then opens. A second test
 * checks that tapping a tag chip searches by tag rather than by keyword. openMoonTownStory is the
 * shared path: guest entry, network online, then discovery to the story tab and into the story.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.reveal
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryDetailTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun openMoonTownStory() {
        compose.enterWithServerGuest(backend.server)
        compose.activity.setNetworkOnline(true)
        compose.tap("发现")
        compose.tap("故事")
        compose.tap("月光下的小镇")
        compose.waitForText("章节")
        // The chapter list is lazy, so scrolling it to the last chapter brings the earlier ones
        // into composition.
        compose.reveal("下篇")
        compose.waitForText("上篇")
    }

    @Test
    fun storyShowsNarratorTracksFavouriteLoginAndShare() {
        openMoonTownStory()
        compose.waitFor(hasText("安然", substring = true))
        // Only the VIP chapter carries the trial lock for a guest.
        assertEquals(1, compose.onAllNodesWithContentDescription("试听").fetchSemanticsNodes().size)
        // A free chapter plays.
        compose.tap("上篇")
        // Playback runs through the app's playback singleton, so the check reads its state rather
        // than the screen.
        compose.awaitTrue(20_000) { playbackState().contentId == 2001L }
        compose.pressBack()
        compose.waitForText("章节")
        // For a guest, favouriting leads to the login prompt instead of saving.
        compose.onAllNodes(hasContentDescription("收藏")).onFirst().performClick()
        compose.waitForText("登录以解锁更多功能")
        // Going on as a guest returns to the story, whose share sheet opens.
        compose.tap("不登录直接使用")
        compose.waitForText("章节")
        compose.onAllNodes(hasContentDescription("分享")).onFirst().performClick()
        compose.waitForText("朋友圈")
    }

    @Test
    fun aTagChipSearchesByTagNotByKeyword() {
        openMoonTownStory()
        compose.reveal("放松")
        compose.tap("放松")
        compose.waitForText("雨夜篝火")
        compose.waitForText("身体扫描")
        // "放松肩颈" contains the keyword but is missing from the results, so a keyword search would
        // fail this check.
        compose.onNodeWithText("放松肩颈").assertDoesNotExist()
    }
}
