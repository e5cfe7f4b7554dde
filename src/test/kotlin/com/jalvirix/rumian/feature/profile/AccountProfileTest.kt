package com.jalvirix.rumian.feature.profile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole list; the served WeChat SDK's classes carry no stack map
// frames, and instrumenting them gives them frames.
@Config(qualifiers = "w360dp-h1600dp")
class AccountProfileTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun accountPageShowsTheUserClearsCacheOnConfirmAndLogsOutToABareLogin() {
        compose.signInWithWechat("wx-account")
        val id = compose.session().userId
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("微信用户$id")
        compose.waitForText("用户编号: $id")

        // Cancelling the confirm leaves the cache alone; confirming clears and reports it.
        compose.tap("清理缓存")
        compose.tap("取消")
        compose.onAllNodes(hasText("温馨提示")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        compose.tap("清理缓存")
        compose.tap("清理")
        compose.waitForText("温馨提示")
        compose.waitFor(hasText("当前没有可清理的缓存").or(hasText("已清理缓存 ", substring = true)))
        compose.tap("我知道了")

        compose.tap("退出登录")
        compose.waitForText("确认退出登录？")
        compose.tap("退出")
        compose.waitForText("微信一键登录")
        // The server dropped the user's tokens before the local session was cleared.
        compose.awaitTrue { backend.read { tokens.none { it.userId == id } } == true }
        compose.awaitTrue { compose.session().let { !it.isLoggedIn && it.accessToken.isEmpty() } }
        // Nothing is left behind Login: back closes the app.
        compose.pressBack()
        assertTrue(compose.activity.isFinishing)
    }
}
