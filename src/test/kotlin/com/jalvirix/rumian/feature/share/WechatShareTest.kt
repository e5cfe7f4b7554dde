/*
 * Checks WeChat sharing in two ways. Through the UI, a guest plays a white noise, opens the player
 * from the docked card and taps each share target. Without the WeChat app, each tap only raises a
 * registration-failure toast and leaves the sheet open. Directly, it calls WechatShareManager's
 * private drawableToWechatThumb by reflection on a plain cover and a noisy cover, then checks the
 * size, format and dimensions of the bytes it returns. Native graphics mode is used, so the
 * bitmaps are really encoded and decoded.
 */
package com.jalvirix.rumian.feature.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.lifecycleScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.singletons
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.tap
import kotlinx.coroutines.launch
import com.jalvirix.rumian.testing.waitForText
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The served WeChat SDK's classes carry no stack map frames; instrumenting them gives them frames.
class WechatShareTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Taps a share target: without the WeChat app the served SDK refuses to register the app, and
     * the sheet stays open for another try.
     */
    private fun shareRefusedWithoutWechat(target: String) {
        // Toasts from earlier taps are cleared, so the wait below can only be satisfied by the
        // toast this tap raises.
        ShadowToast.reset()
        compose.tap(target)
        compose.awaitTrue { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("微信SDK注册失败", ShadowToast.getTextOfLatestToast())
        // The share sheet's title is still shown, which means the refusal did not close it.
        compose.waitForText("分享到")
    }

    @Test
    fun thePlayersShareSheetSendsToWechatAndStaysOpenWhenItIsMissing() {
        compose.enterAsGuest()
        // The catalogue's first sound item supplies the id, and the playback URL is built on the
        // test server from it.
        val soundId = backend.server.catalogue.items("sound").first().get("id").asLong
        // Playback is launched on the activity's lifecycle scope, so the coroutine ends with the
        // activity.
        compose.activity.lifecycleScope.launch {
            compose.singletons.audioPlaybackManager()
                .playWhiteNoise(soundId, Uri.parse(backend.server.url("files/audio/sound/$soundId.wav")), title = "雨")
        }
        // A Stop button appears once the sound plays; it also identifies the docked card in the
        // next step.
        compose.waitFor(hasContentDescription("Stop"))
        // A tap on the docked card outside its buttons opens the player.
        compose.onNode(hasClickAction() and hasAnyDescendant(hasContentDescription("Stop")))
            .performTouchInput { click(percentOffset(0.3f, 0.5f)) }
        compose.waitFor(hasContentDescription("分享"))
        // More than one node can be described as 分享, so the first one is clicked.
        compose.onAllNodes(hasContentDescription("分享")).onFirst().performClick()
        shareRefusedWithoutWechat("微信好友")
        shareRefusedWithoutWechat("朋友圈")
    }

    /**
     * Reflection makes the private method accessible. The WechatShareManager object itself is
     * passed as the receiver, and the result is cast to the thumbnail's bytes.
     */
    private fun thumb(drawable: Drawable): ByteArray =
        WechatShareManager::class.java.getDeclaredMethod("drawableToWechatThumb", Drawable::class.java)
            .apply { isAccessible = true }
            .invoke(WechatShareManager, drawable) as ByteArray

    @Test
    fun aCoverBecomesASquareThumbnailWithinWechatsLimit() {
        val resources = compose.activity.resources
        val plain = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // A fixed seed gives the same noisy pixels on every run, so the encoded size, and with it
        // the format chosen, stays the same.
        val random = Random(7)
        val noisy = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply {
            // Each pixel gets random RGB with alpha forced to 0xFF, so the bitmap is opaque but
            // barely compressible.
            for (x in 0 until width) for (y in 0 until height) setPixel(x, y, random.nextInt() or (0xFF shl 24))
        }
        // The 400x200 solid blue cover must come out as PNG, and the 300x300 noise as JPEG.
        for ((cover, format) in listOf(plain to "PNG", noisy to "JPEG")) {
            val bytes = thumb(BitmapDrawable(resources, cover))
            // The upper bound is 32 * 1024 = 32768 bytes; an empty array also fails this check.
            assertTrue(bytes.size in 1..32 * 1024)
            // A noisy cover is too big as PNG and is sent as JPEG instead.
            val isPng = bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()
            assertEquals(format, if (isPng) "PNG" else "JPEG")
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Both covers, the 2:1 one and the already square one, must decode to 120 by 120
            // pixels.
            assertEquals(120 to 120, decoded.width to decoded.height)
        }
    }
}
