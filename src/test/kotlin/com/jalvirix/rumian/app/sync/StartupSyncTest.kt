/*
 * Tests the app's startup sync. The first test waits until Room stores the server's version for
 * each of six catalogue datasets and checks that the local sounds exist on the server. It also
 * checks that the icon font downloaded in full. The server then renames a sound and moves its
 * version on; after a background stay longer than the manifest-check interval, returning to the
 * foreground must bring in both the new name and the new version. The second test builds
 * IconfontManager by hand from the network and database modules, makes one font download fail, and
 * checks that the next ensureLatestFont call fetches the font and records the new version.
 */
package com.jalvirix.rumian.app.sync

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.network.AuthInterceptor
import com.jalvirix.rumian.core.network.NetworkModule
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.data.repository.iconfont.IconfontFontRepository
import com.jalvirix.rumian.data.repository.iconfont.IconfontManager
import com.jalvirix.rumian.data.repository.iconfont.IconfontRepository
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.viewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.Media

@RunWith(RobolectricTestRunner::class)
class StartupSyncTest {
    /**
     * The init block runs when the test object is built, before the rules launch the activity, so
     * the provider is set up first.
     */
    init {
        // On a device the manifest's InitializationProvider starts ProcessLifecycleOwner; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun startUpDownloadsTheIconFontAndFillsRoomAndAReturnToTheForegroundPicksUpAMovedDataset() {
        val datasets = listOf(
            "category", "sound", "sound_category_ref", "sleep_background_sound", "combination_sound",
            "content_collection",
        )
        val db = DatabaseModule.provideDatabase(compose.activity)
        // Maps table name to version; a dataset with no local row is missing from the map, so it
        // equals serverVersions only once all six are stored.
        fun localVersions() = runBlocking {
            db.dataVersionDao().getTableVersions(datasets).associate { it.tableName to it.version }
        }
        // Server versions are read once, before any change, as the target for the first wait.
        val serverVersions = datasets.associateWith { backend.server.catalogue.version(it) }

        // waitForIdle inside the poll lets pending main-thread work run between checks.
        compose.awaitTrue(30_000) { compose.waitForIdle(); localVersions() == serverVersions }
        val sounds = runBlocking { db.soundDao().getAllEnabledOnce() }
        assertTrue(sounds.isNotEmpty())
        // Every enabled local sound must be found by ID in the server catalogue.
        assertTrue(sounds.all { backend.server.catalogue.sound(it.id.toLong()) != null })

        val fonts = compose.viewModel<IconfontStartupViewModel>()
        compose.awaitTrue(30_000) { compose.waitForIdle(); fonts.fontFamily.value != null }
        val ttf = File(compose.activity.filesDir, "iconfont/iconfont.ttf")
        // Equal byte lengths show that the stored font is the whole stub file.
        assertEquals(Media.font!!.length(), ttf.length())

        // The server renames a sound, which moves the sound dataset's version on.
        val synced = System.currentTimeMillis()
        val rain = backend.server.catalogue.sound(sounds.first().id.toLong())!!
        rain.addProperty("name", "夜雨")
        // The check at the end reads catalogue.version("sound") afresh, so it compares against
        // whatever the catalogue reports after this edit.
        rain.addProperty("version", backend.server.catalogue.version("sound") + 1)
        // The app leaves the foreground (the process's stop comes 700 ms after the activity's) and
        // returns once the 30 s between manifest checks have passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // One second is longer than the 700 ms delay, so the process-level stop is reached before
        // the wait begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // 33,000 ms leaves a 3 s margin beyond the 30 s between manifest checks.
        compose.awaitTrue(60_000) { System.currentTimeMillis() - synced > 33_000 }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.awaitTrue(30_000) {
            // Both conditions must hold: the renamed sound in Room and the local sound version
            // matching the server's current one.
            runBlocking { db.soundDao().getByIdsOnce(listOf(sounds.first().id)) }.single().name == "夜雨" &&
                localVersions()["sound"] == backend.server.catalogue.version("sound")
        }
    }

    @Test
    fun aNewIconFontWhoseDownloadFailedIsFetchedByTheNextSync() {
        val context = compose.activity.applicationContext
        val db = DatabaseModule.provideDatabase(context)
        fun localVersion() = runBlocking { db.dataVersionDao().getTableVersion("iconfont") }
        val fonts = compose.viewModel<IconfontStartupViewModel>()
        // Starts only after the app's own sync has the font and the current iconfont version, so
        // the manager below begins from a synced state.
        compose.awaitTrue(30_000) {
            compose.waitForIdle()
            fonts.fontFamily.value != null && localVersion() == backend.server.catalogue.version("iconfont")
        }
        val catalogue = backend.server.catalogue
        // Bumping the first iconfont item's version is the server change that the manager is
        // expected to pick up.
        catalogue.items("iconfont").first().addProperty("version", catalogue.version("iconfont") + 1)
        // This stack is built apart from the app's injected one, so runBlocking can drive
        // ensureLatestFont step by step.
        val okHttp = NetworkModule.provideOkHttp(
            AuthInterceptor(UserSessionManager(context), PrivacyConsentManager(context)), context,
        )
        val api = NetworkModule.provideApi(NetworkModule.provideRetrofit(okHttp))
        val manager = IconfontManager(IconfontRepository(api, db.dataVersionDao()), IconfontFontRepository(context, okHttp))

        // A directory in the temp file's place makes the download fail.
        val tmp = File(context.filesDir, "iconfont/iconfont.tmp").apply { mkdirs() }
        runBlocking { manager.ensureLatestFont() }
        // Deleting the empty directory clears the temp file's path for the next download.
        tmp.delete()
        // Setting the last-modified time to 0 marks the old file, so a later time shows that the
        // second call wrote it again.
        val ttf = File(context.filesDir, "iconfont/iconfont.ttf").apply { setLastModified(0) }
        runBlocking { manager.ensureLatestFont() }
        assertTrue(ttf.lastModified() > 0)
        assertEquals(catalogue.version("iconfont"), localVersion())
    }
}
