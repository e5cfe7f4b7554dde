/*
 * Drives keyword search end to end inside MainActivity, against the test backend. A guest backed
 * by the server opens search from Discover and submits a keyword, and the results are checked. The
 * field is then cleared, and the keyword must come back under the search history. Typing a new
 * term and tapping a result opens that item's detail page. BackendRule is the outer rule, so the
 * server is up before the activity launches and is torn down after it closes.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun keywordSearchKeepsHistoryAndAResultOpensItsDetail() {
        compose.enterWithServerGuest(backend.server)
        compose.tap("发现")
        // Several nodes can carry this description, so the first one is clicked.
        compose.onAllNodes(hasContentDescription("搜索")).onFirst().performClick()

        compose.onNode(hasSetTextAction()).performTextInput("雨")
        // The IME action submits the keyword, and results appear only after it.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForText("雨声")
        compose.waitForText("雨夜篝火")

        // Clearing the query returns the page to its idle state, where the keyword just submitted
        // must be listed under history.
        compose.onNodeWithContentDescription("清空").performClick()
        compose.waitForText("搜索历史")
        compose.waitForText("雨")
        compose.onNode(hasSetTextAction()).performTextInput("月光")
        compose.tap("月光下的小镇")
        // 章节 shows only on the detail page, so its appearance proves that the tap on the result
        // navigated there.
        compose.waitForText("章节")
    }
}
