/*
 * Signs in, opens the playlists page from the profile and creates two playlists through the list's
 * view model. It then adds mix 1 to one of them on the server, opens it, and checks the detail
 * list and its Room cache. From the row's more sheet it plays, favourites, copies and removes the
 * mix. Last, it deletes the other playlist with a long press and a confirm. Every step is checked
 * against the server store, the Room caches read through the lazily built database, or the screen.
 */
package com.jalvirix.rumian.feature.playlist

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.feature.playlist.list.PlaylistUiEvent
import com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.PlaylistEntry

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole profile list.
@Config(qualifiers = "w360dp-h1600dp")
class PlaylistTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }

    /**
     * This gives the item ids of the first server playlist with that name. It yields null when
     * there is no such playlist or the read yields null.
     */
    private fun serverItems(name: String) = backend.read { playlists.find { it.name == name }?.items?.map { it.itemId } }

    /**
     * Through the list's view model: under Robolectric the create dialog's text field never lets
     * Compose settle. The screen shows what the shared Room cache then holds.
     */
    private fun create(name: String) {
        val list = compose.viewModel<PlaylistViewModel>()
        // The events must come in this order: open the create form, set the name, then confirm.
        list.onEvent(PlaylistUiEvent.OnClickCreate)
        list.onEvent(PlaylistUiEvent.OnCreateNameChange(name))
        list.onEvent(PlaylistUiEvent.OnConfirmCreate)
        // The test waits for the server first and then for the screen, which shows the name once
        // Room holds it.
        compose.awaitTrue { backend.read { playlists.any { it.name == name } } == true }
        compose.waitForText(name)
    }

    @Test
    fun playlistsAreCreatedOpenedPlayedFavouritedCopiedEmptiedAndDeleted() {
        compose.signInWithWechat("wx-playlist")
        compose.activity.setNetworkOnline(true)
        val userId = compose.session().userId
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("我的播单")
        compose.waitForText("暂无播单")
        create("夜听")
        create("午休")
        // Each call blocks for the first emission of the Room flow, so it can be polled.
        val cached = { runBlocking { db.playlistCacheDao().observeItems(userId).first() }.map { it.name }.toSet() }
        compose.awaitTrue { cached() == setOf("夜听", "午休") }

        // The official mix 1 stands in 夜听 on the server; opening it lists it and caches it.
        val night = backend.server.store.playlists.first { it.name == "夜听" }
        // The entry is added to the server only, with item type 1 and item id 1. Room learns of it
        // when the detail page is opened.
        night.items += PlaylistEntry(backend.server.store.newId(), 1, 1L, 1)
        compose.tap("夜听")
        compose.waitForText("雨夜篝火")
        compose.awaitTrue {
            // The detail cache is keyed by both the user and the playlist id.
            runBlocking { db.playlistDetailCacheDao().observeItems(userId, night.id).first() }.map { it.itemId } == listOf(1L)
        }

        // A tap plays the mix.
        compose.tap("雨夜篝火")
        // Mix 1 must report exactly two white noises, and both must be playing.
        compose.awaitTrue(20_000) { playbackState().presetMixId == 1L && playbackState().whiteNoises.let { it.size == 2 && it.all { n -> n.isPlaying } } }

        // The more sheet favourites it, adds it to the other playlist and removes it from this one.
        // (The row shows its "more" button again once the play action has settled.)
        compose.waitFor(hasContentDescription("更多"))
        // onFirst picks the more button of the first row, which is mix 1, the only item.
        compose.onAllNodes(hasContentDescription("更多")).onFirst().performClick()
        compose.tap("喜欢")
        compose.awaitTrue { backend.read { favorites.any { it.targetType == 1 && it.targetId == 1L && it.favorited } } == true }
        compose.waitForText("已喜欢")
        compose.tap("添加到播单")
        compose.waitForText("加入")
        // The tap picks 午休 as the target playlist in the sheet.
        compose.tap("午休")
        compose.awaitTrue { serverItems("午休") == listOf(1L) }
        compose.onAllNodes(hasContentDescription("更多")).onFirst().performClick()
        compose.tap("从播单中移除")
        // The typed empty list matches the List<Long> that serverItems returns. A null result,
        // meaning the playlist is missing, would not match.
        compose.awaitTrue { serverItems("夜听") == emptyList<Long>() }
        compose.waitForText("暂无内容")
        // Removal must also clear the detail cache, not only the server and the screen.
        compose.awaitTrue { runBlocking { db.playlistDetailCacheDao().observeItems(userId, night.id).first() }.isEmpty() }

        // Back on the list, a long press deletes 午休 after the confirm.
        compose.pressBack()
        compose.waitForText("午休")
        // A long press opens the delete confirm. A plain tap would open the playlist instead.
        compose.onAllNodes(hasText("午休")).onFirst().performTouchInput { longClick() }
        compose.waitForText("删除播单？")
        compose.tap("删除")
        // Comparing the exact list of names means 夜听 must remain and no other playlist may exist.
        compose.awaitTrue { backend.read { playlists.map { it.name } } == listOf("夜听") }
        compose.awaitTrue { cached() == setOf("夜听") && compose.onAllNodes(hasText("午休")).fetchSemanticsNodes().isEmpty() }
    }
}
