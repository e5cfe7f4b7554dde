/*
 * Enters as a server guest and checks the greeting for the current hour. It opens and closes the
 * nap and bedtime-ritual shortcuts, and opens a meditation from the all-day topic section. It then
 * plays a mix card once Room has the mix and its sounds. Each step either waits on a text or
 * content description or polls playback state and Room.
 */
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
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.reveal
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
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
    fun heroShortcutsAndTopicCardsOpenOrPlay() {
        compose.enterWithServerGuest(backend.server)
        compose.activity.setNetworkOnline(true)
        // The expected greeting follows the same hour bands as the when below. For example, hour
        // 15 expects "轻松一下", while 19 through 4 fall to the else branch.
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

        // The nap shortcut opens the nap picker; the bedtime ritual shortcut opens the ritual page.
        compose.onNode(hasContentDescription("小憩一下") and hasClickAction()).performClick()
        // A substring match is used, since the text goes on past "闹钟将于".
        compose.waitFor(hasText("闹钟将于", substring = true))
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNode(hasContentDescription("睡前仪式") and hasClickAction()).performClick()
        compose.waitForText("开始仪式")
        compose.pressBack()

        // The all-day topic section lists its items from the server; a meditation card opens its detail.
        compose.onNodeWithTag("home_list").performScrollToIndex(1)
        compose.waitFor(hasText("放松时刻"))
        // The test waits for the card first, because onNode(...).performClick() fails at once if
        // no node matches.
        compose.waitFor(hasContentDescription("呼吸觉察") and hasClickAction())
        compose.onNode(hasContentDescription("呼吸觉察") and hasClickAction()).performClick()
        compose.reveal("观察呼吸")
        compose.pressBack()

        // A mix card plays the mix (for a guest, the VIP mix's preview), once the content sync has filled Room.
        val db = DatabaseModule.provideDatabase(compose.activity)
        // Room is polled for up to 30 seconds. The check needs combination 2 to be present and at
        // least six enabled sounds.
        compose.awaitTrue(30_000) { runBlocking { db.combinationSoundDao().getByIdOnce(2) != null && db.soundDao().getAllEnabledOnce().size >= 6 } }
        compose.onNode(hasContentDescription("海边风铃") and hasClickAction()).performClick()
        // Playback is confirmed by mix 2 becoming the preset mix id.
        compose.awaitTrue(20_000) { playbackState().presetMixId == 2L }
    }
}
