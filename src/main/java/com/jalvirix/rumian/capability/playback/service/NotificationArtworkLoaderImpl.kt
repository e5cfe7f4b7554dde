/*
 * Loads notification artwork through Coil's image loader and turns whatever drawable comes back
 * into a Bitmap. Each request is keyed by its URL in both the memory and disk caches, sized to a
 * 512-pixel square and kept off hardware bitmaps. Any non-success result becomes null, so the
 * caller can switch to fallback, which converts the bundled drawable. Both paths share
 * drawableToBitmap. It returns a BitmapDrawable's own bitmap directly and draws any other drawable
 * onto a new ARGB_8888 canvas.
 */
package com.jalvirix.rumian.capability.playback.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.jalvirix.rumian.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationArtworkLoaderImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : NotificationArtworkLoader {

    /**
     * Obtained from Coil on the first load call; fallback never touches it.
     */
    private val imageLoader: ImageLoader by lazy { Coil.imageLoader(context) }

    override suspend fun load(url: String): Bitmap? {
        // Hardware bitmaps are disabled because they cannot be drawn into a software Canvas in
        // drawableToBitmap.
        val request = ImageRequest.Builder(context)
            .data(url)
            .memoryCacheKey(url)
            .diskCacheKey(url)
            .size(NOTIFICATION_ARTWORK_SIZE_PX, NOTIFICATION_ARTWORK_SIZE_PX)
            .allowHardware(false)
            .build()

        // An error result is not thrown here; it falls into the null branch below.
        val result = imageLoader.execute(request)
        return if (result is SuccessResult) {
            drawableToBitmap(result.drawable)
        } else {
            null
        }
    }

    override fun fallback(): Bitmap {
        // getDrawable may return null, in which case this yields a blank 1x1 bitmap rather than
        // failing.
        return drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.img_white_noise))
    }

    private companion object {
        /**
         * Requested edge length in pixels, used for both width and height of loaded artwork.
         */
        const val NOTIFICATION_ARTWORK_SIZE_PX = 512
    }

    private fun drawableToBitmap(drawable: Drawable?): Bitmap {
        if (drawable == null) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // The drawable's existing bitmap is returned as is, not copied, so the caller holds the
        // same instance.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // A drawable with no intrinsic size reports -1, so that dimension falls back to 128: width
        // -1 and height 300 gives a 128x300 bitmap.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.takeIf { it > 0 } ?: 128,
            drawable.intrinsicHeight.takeIf { it > 0 } ?: 128,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Without bounds matching the canvas, draw() would paint into the drawable's previous
        // bounds, possibly an empty area.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
