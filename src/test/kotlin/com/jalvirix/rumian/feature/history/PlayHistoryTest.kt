/*
 * Signs in, puts five play-history entries into the server store and opens the history page from
 * the profile tab. It checks that the page lists them, that Room caches them, and that the
 * category tabs filter them. It then replays a temporary mix from its stored sounds and taps an
 * entry whose mix no longer exists, which deletes it from the server, Room and the list. Last, it
 * clears the history through the confirm dialog. Each step waits on the server through
 * backend.read, on Room through the cached lambda, or on the screen.
 */
package com.jalvirix.rumian.feature.history

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.displayedIndex
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.History
import stubs.Slot

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole profile list.
@Config(qualifiers = "w360dp-h1600dp")
class PlayHistoryTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }

    /**
     * The helper first waits until a node with the text is shown, then clicks that node by its
     * index. This avoids clicking another node that carries the same text but is not displayed.
     */
    private fun tapShown(text: String) {
        compose.awaitTrue { compose.displayedIndex(text) != null }
        compose.onAllNodes(hasText(text))[compose.displayedIndex(text)!!].performClick()
    }

    @Test
    fun historyShowsPerCategoryResumesATemporaryMixPurgesWhatIsGoneAndClears() {
        compose.signInWithWechat("wx-history")
        compose.activity.setNetworkOnline(true)
        val userId = compose.session().userId
        val store = backend.server.store
        // Every entry is seeded with a play count of 1, which is why the report check further down
        // waits for tempMix.playCount to reach 2. Type 6 entries carry no target id and get their
        // mix key and slots from the arguments.
        fun played(type: Int, id: Long?, contentType: Int?, title: String, mixKey: String? = null, sounds: List<Slot> = emptyList()) =
            History(store.newId(), userId, type, id, contentType, mixKey, title, null, null, null, null, 1, store.tick(), sounds)
                .also { store.histories += it }
        played(1, 1L, null, "雨夜篝火")
        played(4, 1001L, 1, "放松肩颈")
        played(4, 2001L, 2, "上篇")
        // The mix key and the slots describe the same thing: sound 2 at volume 50 and sound 4 at
        // volume 70. The 70 is the 0.7f asserted after playback.
        val tempMix = played(6, null, null, "海浪·森林", "2:50|4:70", listOf(Slot(2, 50, null), Slot(4, 70, null)))
        // A mix the catalogue no longer has.
        val gone = played(1, 99L, null, "旧组合")

        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("播放历史")
        compose.awaitTrue { listOf("雨夜篝火", "放松肩颈", "上篇", "海浪·森林", "旧组合").all { compose.displayedIndex(it) != null } }
        // The cache is compared by title, so two entries with the same title would count once.
        val cached = { runBlocking { db.playHistoryCacheDao().observeItems(userId).first() }.map { it.title }.toSet() }
        compose.awaitTrue { cached().size == 5 }

        compose.tap("睡眠故事")
        compose.awaitTrue { compose.displayedIndex("上篇") != null && compose.displayedIndex("放松肩颈") == null && compose.displayedIndex("雨夜篝火") == null }
        compose.tap("冥想练习")
        compose.awaitTrue { compose.displayedIndex("放松肩颈") != null && compose.displayedIndex("上篇") == null }
        compose.tap("声音场景")
        // Both sound-scene entries, the temporary mix and the vanished one, belong under this tab.
        compose.awaitTrue { compose.displayedIndex("海浪·森林") != null && compose.displayedIndex("旧组合") != null && compose.displayedIndex("放松肩颈") == null }

        // The temporary mix comes back as its sounds at their volumes.
        tapShown("海浪·森林")
        compose.awaitTrue(20_000) { playbackState().whiteNoises.let { it.map { n -> n.soundId }.toSet() == setOf(2L, 4L) && it.all { n -> n.isPlaying } } }
        // A mix rebuilt from its sounds has no preset id, unlike mix 1 in the favourites test.
        assertNull(playbackState().presetMixId)
        // The stored volume 70 from the slot list plays as 0.7f.
        assertEquals(0.7f, playbackState().whiteNoises.first { it.soundId == 4L }.volume)
        // Playing it is reported to the server under the same mix key.
        compose.awaitTrue(20_000) { backend.read { tempMix.playCount } == 2 }

        // A mix the server says is gone is deleted from the server and the list.
        compose.awaitTrue(10_000) { !playbackState().isPlaybackLoading }
        tapShown("旧组合")
        // backend.read can yield null, so the check compares the result with true instead of using
        // it as a Boolean.
        compose.awaitTrue { backend.read { histories.none { it.id == gone.id } } == true }
        compose.awaitTrue { "旧组合" !in cached() && compose.displayedIndex("旧组合") == null }

        // Clear asks first, then empties the server, Room and the list.
        compose.tap("清空")
        compose.waitForText("清空播放历史？")
        // The toolbar button and the dialog's confirm button share this text. The ancestor matcher
        // picks the one inside the dialog.
        compose.onNode(hasText("清空") and hasAnyAncestor(isDialog())).performClick()
        // Success means no history row for this user is left on the server, not just that the rows
        // shown are gone.
        compose.awaitTrue { backend.read { histories.none { it.userId == userId } } == true }
        compose.awaitTrue { cached().isEmpty() }
        compose.waitForText("暂无播放历史")
    }
}
