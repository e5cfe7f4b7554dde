/*
 * Signs in, puts three favourites straight into the backend rule's server store, and opens the
 * favourites page from the profile tab. It then checks that the page lists them and that Room
 * caches them, and that each category tab shows only its own item. A tap plays the mix, and a
 * favourite switched off on the server disappears from Room and the screen once the page is opened
 * again. Room is read through the lazily built database, so it is only created after both rules
 * have started.
 */
package com.jalvirix.rumian.feature.favorite

import androidx.compose.ui.test.hasText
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
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Favorite

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole profile list.
@Config(qualifiers = "w360dp-h1600dp")
class FavoriteTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The backend rule wraps the compose rule, so the server is up before the activity launches
     * and is still up while it closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Built on first use inside the test body, after sign-in, never during rule setup.
     */
    private val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }

    @Test
    fun favouritesSyncFromTheServerIntoRoomShowPerCategoryAndPlayOnTap() {
        compose.signInWithWechat("wx-favorite")
        compose.activity.setNetworkOnline(true)
        val userId = compose.session().userId
        val store = backend.server.store
        // Each call takes a fresh id and two ticks from the store, marks the item as favourited
        // and appends it to store.favorites. It returns the stub so the test can change it later,
        // as it does with story.
        fun favourite(type: Int, id: Long, contentType: Int?) =
            Favorite(store.newId(), userId, type, id, contentType, true, store.tick(), store.tick()).also { store.favorites += it }
        // These target ids, 1, 201 and 1001, are the set the Room check below waits for.
        favourite(1, 1L, null)
        val story = favourite(3, 201L, 2)
        favourite(4, 1001L, 1)

        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("我喜欢的")
        compose.awaitTrue { listOf("雨夜篝火", "月光下的小镇", "放松肩颈").all { compose.displayedIndex(it) != null } }
        // Each call blocks for the first emission of the Room flow, so every awaitTrue poll sees
        // the rows as they are at that moment.
        val cached = { runBlocking { db.favoriteCacheDao().observeFavoritedItems(userId).first() }.map { it.targetId }.toSet() }
        compose.awaitTrue { cached() == setOf(1L, 201L, 1001L) }

        compose.tap("睡眠故事")
        // The test reads a non-null displayedIndex as the title being on screen. Each tab must
        // show its own item and hide the other two.
        compose.awaitTrue { compose.displayedIndex("月光下的小镇") != null && compose.displayedIndex("雨夜篝火") == null && compose.displayedIndex("放松肩颈") == null }
        compose.tap("冥想练习")
        compose.awaitTrue { compose.displayedIndex("放松肩颈") != null && compose.displayedIndex("月光下的小镇") == null }
        compose.tap("声音场景")
        compose.awaitTrue { compose.displayedIndex("雨夜篝火") != null && compose.displayedIndex("放松肩颈") == null }

        // A tap plays the mix.
        compose.onAllNodes(hasText("雨夜篝火"))[compose.displayedIndex("雨夜篝火")!!].performClick()
        // The wait for playback is allowed up to 20 seconds. Mix 1 must report exactly two white
        // noises, and both must be playing.
        compose.awaitTrue(20_000) { playbackState().presetMixId == 1L && playbackState().whiteNoises.let { it.size == 2 && it.all { n -> n.isPlaying } } }

        // A removal on the server reaches Room and the list when the page opens again.
        story.favorited = false
        // The removal carries a new updatedAt from the store's tick together with the cleared
        // flag.
        story.updatedAt = store.tick()
        compose.pressBack()
        compose.tap("我喜欢的")
        // 201 drops out of the cache, while 1 and 1001 stay.
        compose.awaitTrue { cached() == setOf(1L, 1001L) }
        // The check for 月光下的小镇 requires no node with that text at all, which is stricter than its
        // not being displayed.
        compose.awaitTrue { compose.displayedIndex("雨夜篝火") != null && compose.onAllNodes(hasText("月光下的小镇")).fetchSemanticsNodes().isEmpty() }
    }
}
