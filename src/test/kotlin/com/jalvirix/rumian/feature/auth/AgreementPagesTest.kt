/*
 * Checks that the consent gate and then the login screen each open the user agreement and the
 * privacy policy from links set inside running text, and that the back button returns to the
 * screen that was open. BackendRule is built with consent = false so the gate shows first, and
 * accepting it leads to the login screen. tapLink locates a link by character position, asking
 * Compose for the text layout and tapping the centre of the glyph in the middle of the link.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.AppRule
import com.jalvirix.rumian.testing.BackendRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Links are found by where their glyphs are drawn, which needs real font metrics and a screen tall
// enough for the gate's buttons.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AgreementPagesTest {
    private val backend = BackendRule(consent = false)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun theGateAndTheLoginScreenOpenTheUserAgreementAndThePrivacyPolicy() {
        compose.tapLink("《用户协议》")
        compose.onNodeWithText("入眠用户协议").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("欢迎使用 入眠").assertExists()

        compose.onNodeWithText("同意并继续").performClick()
        // Up to 10 s for the login screen's use-without-login button to be in the tree before its
        // link is tapped.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("不登录直接使用")).fetchSemanticsNodes().isNotEmpty() }
        compose.tapLink("《隐私政策》")
        // The tap starts navigation, so the UI is idled before the policy title is asserted.
        compose.waitForIdle()
        compose.onNodeWithText("入眠隐私政策").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("不登录直接使用").assertExists()
    }
}

/** Taps the middle of [link] inside the one text that holds it, as a finger on a link span would. */
private fun AppRule.tapLink(link: String) {
    val node = onNode(hasText(link, substring = true))
    val semantics = node.fetchSemanticsNode()
    // All parts are joined so indexOf works on the same character offsets the layout uses.
    val text = semantics.config[SemanticsProperties.Text].joinToString("") { it.text }
    val layouts = mutableListOf<TextLayoutResult>()
    // The semantics action fills the list with the node's current TextLayoutResult.
    semantics.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
    // Offset is the link's start plus half its length: a six-character link at offset 10 gives
    // offset 13, the fourth character.
    val box = layouts.first().getBoundingBox(text.indexOf(link) + link.length / 2)
    node.performTouchInput { click(box.center) }
}
