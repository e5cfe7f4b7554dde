package com.jalvirix.rumian.app.sync

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.viewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Media

@RunWith(RobolectricTestRunner::class)
class StartupSyncTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun startUpDownloadsTheIconFontAndFillsRoomFromTheManifest() {
        val datasets = listOf(
            "category", "sound", "sound_category_ref", "sleep_background_sound", "combination_sound",
            "content_collection",
        )
        val db = DatabaseModule.provideDatabase(compose.activity)
        fun localVersions() = runBlocking {
            db.dataVersionDao().getTableVersions(datasets).associate { it.tableName to it.version }
        }
        val serverVersions = datasets.associateWith { backend.server.catalogue.version(it) }

        compose.awaitTrue(30_000) { compose.waitForIdle(); localVersions() == serverVersions }
        val sounds = runBlocking { db.soundDao().getAllEnabledOnce() }
        assertTrue(sounds.isNotEmpty())
        assertTrue(sounds.all { backend.server.catalogue.sound(it.id.toLong()) != null })

        val fonts = compose.viewModel<IconfontStartupViewModel>()
        compose.awaitTrue(30_000) { compose.waitForIdle(); fonts.fontFamily.value != null }
        val ttf = File(compose.activity.filesDir, "iconfont/iconfont.ttf")
        assertEquals(Media.font!!.length(), ttf.length())
    }
}
