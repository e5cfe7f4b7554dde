/*
 * Shares a webpage card to WeChat once privacy consent is persisted and a usable app id is
 * configured, and returns the outcome as a Result instead of throwing. share trims the title and
 * description and caps them in UTF-8 bytes, builds the thumbnail, then sends the request. The
 * thumbnail comes from a cover image, resolved from the image reference or the URL and loaded
 * through Coil, or else from the app icon. That image is center-cropped to a 120-pixel square and
 * compressed to fit 32 KB.
 */
package com.jalvirix.rumian.feature.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureImageEntryPoint
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.EntryPointAccessors
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

object WechatShareManager {

    private const val SHARE_URL = "https://www.share-landing.example/"
    /**
     * Edge length of the square thumbnail bitmap, and also the size Coil is asked to decode the
     * cover at.
     */
    private const val THUMB_SIZE_PX = 120
    /**
     * Upper bound on the encoded thumbnail; drawableToWechatThumb returns the first encoding at or
     * under this size.
     */
    private const val THUMB_MAX_BYTES = 32 * 1024
    /**
     * Byte caps measured in UTF-8, not characters, so a CJK title of 3-byte characters keeps at
     * most 170 of them.
     */
    private const val TITLE_MAX_BYTES = 512
    private const val DESCRIPTION_MAX_BYTES = 1024

    suspend fun share(
        context: Context,
        title: String,
        description: String?,
        target: WechatShareTarget,
        coverImageRef: ImageResourceRef? = null,
        coverUrl: String? = null
    ): Result<Unit> {
        val appContext = context.applicationContext
        // Both pre-checks return a failure before any SDK object is created.
        if (!PrivacyConsentManager.hasPersistedConsent(appContext)) {
            return Result.failure(IllegalStateException("请先阅读并同意隐私政策"))
        }

        val appId = appContext.getString(R.string.wechat_app_id).trim()
        if (!appId.isConfiguredAppId()) {
            return Result.failure(IllegalStateException("微信APPID未配置"))
        }

        // Any exception from check or the SDK calls below becomes Result.failure, and its message
        // is the one given to check.
        return runCatching {
            val wxApi = WXAPIFactory.createWXAPI(appContext, appId, true)
            check(wxApi.registerApp(appId)) { "微信SDK注册失败" }
            check(wxApi.isWXAppInstalled) { "请先安装微信" }

            val appName = appContext.getString(R.string.app_name)
            val safeTitle = title
                .trim()
                .ifBlank { appName }
                .truncateUtf8Bytes(TITLE_MAX_BYTES)

            // A blank or null description falls back to the fixed text, which is not truncated.
            val safeDescription = description
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?.truncateUtf8Bytes(DESCRIPTION_MAX_BYTES)
                ?: "和我一起用「$appName」放松身心，更轻松地进入睡眠。"

            val mediaMessage = WXMediaMessage(WXWebpageObject().apply {
                webpageUrl = SHARE_URL
            }).apply {
                this.title = safeTitle
                this.description = safeDescription
                // Suspends here while the cover loads.
                thumbData = createShareThumbData(
                    context = appContext,
                    coverImageRef = coverImageRef,
                    coverUrl = coverUrl
                )
            }

            val request = SendMessageToWX.Req().apply {
                // The timestamp makes each request's transaction string distinct from earlier
                // ones.
                transaction = "share_webpage_${System.currentTimeMillis()}"
                message = mediaMessage
                scene = target.scene
            }

            check(wxApi.sendReq(request)) {
                if (target == WechatShareTarget.MOMENTS) {
                    "无法拉起微信朋友圈，请确认微信版本支持分享"
                } else {
                    "无法拉起微信分享"
                }
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    private suspend fun createShareThumbData(
        context: Context,
        coverImageRef: ImageResourceRef?,
        coverUrl: String?
    ): ByteArray {
        val coverDrawable = loadCoverDrawable(context, coverImageRef, coverUrl)
        // With no loadable cover, the application icon is used, so a thumbnail is always
        // attempted.
        val drawable = coverDrawable ?: context.applicationInfo.loadIcon(context.packageManager)
        return drawableToWechatThumb(drawable)
    }

    private suspend fun loadCoverDrawable(
        context: Context,
        coverImageRef: ImageResourceRef?,
        coverUrl: String?
    ) : Drawable? {
        val normalizedCoverUrl = coverUrl?.trim()?.takeIf(String::isNotBlank)
        // A resolved image reference takes priority; the cover URL is used only when there is no
        // reference or the reference resolves to null.
        val coverUri = if (coverImageRef == null) {
            normalizedCoverUrl?.let(::parseSupportedImageUri)
        } else {
            val entryPoint = EntryPointAccessors.fromApplication(
                context,
                SecureImageEntryPoint::class.java
            )

            entryPoint.mediaCacheManager().resolveImageUri(coverImageRef)
                ?: normalizedCoverUrl?.let(::parseSupportedImageUri)

        }

        // A missing or unsupported URI skips the network and file load entirely.
        coverUri ?: return null

        val request = ImageRequest.Builder(context)
            .data(coverUri)
            .allowHardware(false)
            .size(THUMB_SIZE_PX, THUMB_SIZE_PX)
            .build()

        // Any non-success result, such as an error, yields null, which makes the caller fall back
        // to the app icon.
        return (Coil.imageLoader(context).execute(request) as? SuccessResult)?.drawable
    }

    private fun parseSupportedImageUri(value: String): Uri? {
        // Only these schemes are accepted, so values with no scheme or with another scheme give
        // null.
        val uri = runCatching { Uri.parse(value) }.getOrNull() ?: return null

        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "http",
            "https",
            "file",
            "content",
            "android.resource" -> uri
            else -> null
        }
    }

    // Lossless PNG first, then JPEG at decreasing quality until the size limit is met.
    private fun drawableToWechatThumb(drawable: Drawable): ByteArray {
        val bitmap = drawableToSquareBitmap(drawable)
        try {
            PNG_QUALITY_ATTEMPTS@ run {
                ByteArrayOutputStream().use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    if (stream.size() <= THUMB_MAX_BYTES) {
                        return stream.toByteArray()
                    }
                }
            }

            // JPEG is tried at 90, 80 and so on down to 30, which makes seven attempts, each in a
            // fresh stream.
            for (quality in 90 downTo 30 step 10) {
                ByteArrayOutputStream().use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                    if (stream.size() <= THUMB_MAX_BYTES) {
                        return stream.toByteArray()
                    }
                }
            }

            // When even quality 30 exceeds the limit, an empty array is returned.
            return ByteArray(0)
        } finally {
            // The bitmap is created in drawableToSquareBitmap and owned only here, so it is
            // recycled on every exit path, including the early returns.
            bitmap.recycle()
        }
    }

    private fun drawableToSquareBitmap(drawable: Drawable): Bitmap {
        val output = Bitmap.createBitmap(
            THUMB_SIZE_PX,
            THUMB_SIZE_PX,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        // The white fill shows through transparent areas, and also through the margins when the
        // drawable does not cover the square.
        canvas.drawColor(0xFFFFFFFF.toInt())

        val sourceBitmap = (drawable as? BitmapDrawable)?.bitmap

        // For bitmaps, the centered largest square is cropped and scaled to fit; a 240x120 source
        // gives a 120-pixel square starting at left 60, top 0.
        if (sourceBitmap != null && !sourceBitmap.isRecycled) {
            val sourceWidth = sourceBitmap.width.coerceAtLeast(1)
            val sourceHeight = sourceBitmap.height.coerceAtLeast(1)
            val sourceSquareSize = minOf(sourceWidth, sourceHeight)
            val sourceLeft = (sourceWidth - sourceSquareSize) / 2
            val sourceTop = (sourceHeight - sourceSquareSize) / 2

            canvas.drawBitmap(
                sourceBitmap,
                Rect(
                    sourceLeft,
                    sourceTop,
                    sourceLeft + sourceSquareSize,
                    sourceTop + sourceSquareSize
                ),
                Rect(0, 0, THUMB_SIZE_PX, THUMB_SIZE_PX),
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            )
            return output
        }

        // Drawables without an intrinsic size report -1, which is coerced to 1, so the scale
        // becomes 120 and the drawable fills the square.
        val sourceWidth = drawable.intrinsicWidth.coerceAtLeast(1)
        val sourceHeight = drawable.intrinsicHeight.coerceAtLeast(1)

        // Taking the larger ratio makes the drawable cover the square and overflow on one axis:
        // 60x30 gives scale 4, drawn 240x120, left -60, and the canvas clips the excess.
        val scale = maxOf(
            THUMB_SIZE_PX.toFloat() / sourceWidth.toFloat(),
            THUMB_SIZE_PX.toFloat() / sourceHeight.toFloat()
        )

        val drawnWidth =
            (sourceWidth * scale).toInt().coerceAtLeast(1)
        val drawnHeight =
            (sourceHeight * scale).toInt().coerceAtLeast(1)

        val left = (THUMB_SIZE_PX - drawnWidth) / 2
        val top = (THUMB_SIZE_PX - drawnHeight) / 2

        drawable.setBounds(
            left,
            top,
            left + drawnWidth,
            top + drawnHeight
        )
        drawable.draw(canvas)

        return output
    }

    private fun String.truncateUtf8Bytes(maxBytes: Int): String {
        // Strings already within the limit are returned unchanged, without building a copy.
        if (toByteArray(Charsets.UTF_8).size <= maxBytes) return this
        val result = StringBuilder(length)
        var byteCount = 0
        // Walking by code point keeps surrogate pairs whole, so truncation never splits a
        // character and the output is valid UTF-8.
        val codePointIterator = this.codePoints().iterator()
        while (codePointIterator.hasNext()) {
            val text = String(Character.toChars(codePointIterator.nextInt()))
            val textBytes = text.toByteArray(Charsets.UTF_8).size
            // Stops at the first code point that would exceed the cap, even if a later, shorter
            // one would fit.
            if (byteCount + textBytes > maxBytes) break
            result.append(text)
            byteCount += textBytes
        }
        return result.toString()
    }

    private fun String.isConfiguredAppId(): Boolean =
        startsWith("wx") && length > 4 && !contains("填写")
}
