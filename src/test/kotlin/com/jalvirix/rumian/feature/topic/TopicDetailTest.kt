/*
 * Checks where two "more" buttons lead. Home's button on the "放松时刻" section opens the topic page
 * with that topic's items. The same section title inside the sleep assistant, opened from the nap
 * picker, opens the recommend-more list instead. Because several sections share one "更多"
 * description, tapMoreOf picks the button whose vertical centre lies closest to the section title.
 */
package com.jalvirix.rumian.feature.topic

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.AppRule
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.reveal
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import kotlin.math.abs
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicDetailTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun topicMoreListsTheTopicAndTheAssistantsMoreListsTheSection() {
        compose.enterWithServerGuest(backend.server)

        // Home's "more" opens the topic page with the server's items of that topic.
        compose.onNodeWithTag("home_list").performScrollToIndex(1)
        compose.tapMoreOf("放松时刻")
        compose.waitForText("冥想练习")
        for (title in listOf("海边风铃", "呼吸觉察", "放松肩颈")) compose.reveal(title)
        compose.pressBack()

        // The sleep assistant, opened from the nap picker, sends its "more" to the recommend-more list.
        compose.onNodeWithTag("home_list").performScrollToIndex(0)
        // The nap picker's description may sit on more than one node, so only the clickable one is
        // matched.
        compose.onNode(hasContentDescription("小憩一下") and hasClickAction()).performClick()
        compose.waitFor(hasText("放松肩颈") and hasClickAction())
        // Clicking this recommended item in the picker opens the assistant whose "放松时刻" section is
        // used next.
        compose.onAllNodes(hasText("放松肩颈") and hasClickAction()).onFirst().performClick()
        compose.tapMoreOf("放松时刻")
        compose.waitForText("随时随地放松一下")
        for (title in listOf("海边风铃", "呼吸觉察", "放松肩颈")) compose.reveal(title)
    }

    /** Clicks the "more" of the section whose title row holds [section]. */
    private fun AppRule.tapMoreOf(section: String) {
        waitForText(section)
        // y is the title's vertical centre within the root.
        val y = onAllNodes(hasText(section)).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        val more = onAllNodes(hasContentDescription("更多") and hasClickAction())
        // Picks the "more" node nearest the title in vertical distance; minBy throws if no "more"
        // button is on screen.
        val nearest = more.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index
        more[nearest].performClick()
    }
}
