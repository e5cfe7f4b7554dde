package com.jalvirix.rumian.feature.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun heroNapShortcutAndTopicSectionShow() {
        compose.enterWithServerGuest(backend.server)
        val hour = LocalTime.now().hour
        compose.waitForText(
            when (hour) {
                in 5..6 -> "缓缓醒来"
                in 7..10 -> "慢慢来"
                in 11..13 -> "小憩片刻"
                in 14..16 -> "轻松一下"
                in 17..18 -> "放下疲惫"
                else -> "安心入睡"
            },
        )

        // The nap shortcut opens the nap picker.
        compose.onNode(hasContentDescription("小憩一下") and hasClickAction()).performClick()
        compose.waitForText("小憩")
        compose.onNodeWithContentDescription("Close").performClick()

        // The all-day topic section lists its items from the server.
        compose.onNodeWithTag("home_list").performScrollToIndex(1)
        compose.waitFor(hasText("放松时刻"))
        compose.waitForText("呼吸觉察")
    }
}
