/*
 * Tests the media cache singleton against the stub backend. Resolving a signed image reference
 * downloads it to a local file URI, and a repeat resolve returns the same file. A reference the
 * server cannot sign returns its `rawForLegacy` address instead. The cache summary grows with each
 * download, and clearing the cache deletes the files and brings the totals to zero. A second test
 * checks that changing only the reference's last argument yields a different file, and a third
 * that prefetching with the server stopped returns without throwing.
 */
package com.jalvirix.rumian.capability.playback.cache

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.singletons
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaCacheTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun signedImagesAreCachedCountedAndCleared() {
        val cache = compose.singletons.mediaCacheManager()
        // A baseline is taken first because app startup may already have cached images.
        val before = runBlocking { cache.getCacheSummary().imageBytes }

        // A `file` URI here means the image was downloaded, not passed through as a remote
        // address.
        val cover = runBlocking { cache.resolveImageUri(ImageResourceRef("combination_cover", 1L, 1)) }!!
        assertEquals("file", cover.scheme)
        val file = File(cover.path!!)
        assertTrue(file.length() > 0)
        // A second resolve is served from the cache: the same file.
        assertEquals(cover, runBlocking { cache.resolveImageUri(ImageResourceRef("combination_cover", 1L, 1)) })
        // An image the server cannot sign falls back to the raw address.
        val missing = runBlocking {
            cache.resolveImageUri(ImageResourceRef("combination_cover", 99L, 1, rawForLegacy = "http://x/y.png"))
        }
        assertEquals("http://x/y.png", missing.toString())
        // The check uses at least, not equals, because other cache writes may land while the test
        // runs.
        assertTrue(runBlocking { cache.getCacheSummary().imageBytes } >= before + file.length())

        val cleared = runBlocking { cache.clearAllMediaCache() }
        // `afterBytes` reports the size left after clearing.
        assertEquals(0L, cleared.afterBytes)
        assertFalse(file.exists())
        assertEquals(0L, runBlocking { cache.getCacheSummary().totalBytes })
    }

    @Test
    fun aNewImageVersionIsDownloadedRatherThanServedFromTheOldOne() {
        val cache = compose.singletons.mediaCacheManager()
        val v1 = runBlocking { cache.resolveImageUri(ImageResourceRef("combination_cover", 1L, 1)) }!!
        // Only the last argument differs from v1, and the result must be a new file URI, not v1's.
        val v2 = runBlocking { cache.resolveImageUri(ImageResourceRef("combination_cover", 1L, 2)) }!!
        assertEquals("file", v2.scheme)
        assertNotEquals(v1, v2)
    }

    @Test
    fun aBatchSignThatCannotReachTheServerLeavesThePrefetchQuiet() {
        val cache = compose.singletons.mediaCacheManager()
        compose.activity.setNetworkOnline(true)
        // The network is reported online but the server is gone, so the sign request fails at the
        // connection.
        backend.server.stop()
        // Warming is best effort: the prefetch returns instead of throwing (Discover launches it unguarded).
        runBlocking { cache.prefetchImageRefs(listOf(ImageResourceRef("combination_cover", 2L, 1))) }
    }
}
