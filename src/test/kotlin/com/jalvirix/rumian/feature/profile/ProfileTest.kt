package com.jalvirix.rumian.feature.profile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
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
class ProfileTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /** Leaves the profile tab and comes back, which refreshes the user's info from the server. */
    private fun reenterProfile() {
        compose.onNodeWithTag("bottom_nav_home").performClick()
        compose.waitForText("小憩一下")
        compose.onNodeWithTag("bottom_nav_profile").performClick()
    }

    @Test
    fun aGuestIsSentToLoginAndASignedInUserSeesNameAndTheVipBannerFromTheServer() {
        compose.enterAsGuest()
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.waitForText("开启睡眠之旅")
        compose.waitForText("立即开通，畅享所有精品内容")
        // No full local report yet: the sleep-score card shows no score.
        compose.waitForText("--")
        compose.tap("我的播单")
        compose.waitForText("微信一键登录")
        compose.pressBack()
        compose.waitForText("开启睡眠之旅")

        compose.tap("登录")
        compose.signInWithWechat("wx-profile")
        val id = compose.session().userId
        compose.waitForText("微信用户$id")
        compose.waitForText("普通用户")
        compose.waitForText("开通会员，解锁全部精品内容")

        // The server writes local time and the app reads Shanghai time, so the day count may shift by one.
        backend.server.setVip(id, true, days = 5)
        reenterProfile()
        compose.waitFor(hasText("会员还剩", substring = true))
        compose.waitForText("立即续费")

        // A membership that ended two days ago offers to open it again.
        backend.server.setVip(id, true, days = -2)
        reenterProfile()
        compose.waitFor(hasText("会员已到期 · 原有效期至", substring = true))
        compose.waitForText("重新开通")
    }
}
