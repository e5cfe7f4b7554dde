/*
 * Suspends to load a bitmap from a URL, which may be null, and supplies a non-null fallback
 * bitmap.
 */
package com.jalvirix.rumian.capability.playback.service

import android.graphics.Bitmap

interface NotificationArtworkLoader {
    suspend fun load(url: String): Bitmap?

    fun fallback(): Bitmap
}
