/*
 * Keeps an observable icon font family current by first applying any stored ttf file so icons can
 * render offline, then asking the repository for a ttf URL, downloading it, confirming the save
 * and applying it again. A full sync is forced only when no local file was found. The mutex
 * serializes runs of ensureLatestFont.
 */
package com.jalvirix.rumian.data.repository.iconfont

import android.util.Log
import androidx.compose.ui.text.font.FontFamily
import com.jalvirix.rumian.core.ui.theme.buildIconFontFamilyFromFile
import java.io.File
import java.io.Serializable
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class IconfontManager @Inject constructor(
    private val iconfontRepo: IconfontRepository,
    private val fontRepo: IconfontFontRepository
) {
    private companion object {
        const val TAG = "Iconfont"
    }

    /**
     * Stays null until a file passes the checks in applyFontFile and its family is built; later
     * applies replace it.
     */
    private val _fontFamily = MutableStateFlow<FontFamily?>(null)
    val fontFamily: StateFlow<FontFamily?> = _fontFamily

    private val mutex = Mutex()

    /**
     * “统一入口”：
     * 1) 先用本地现有 ttf 立即应用（无网也能显示）
     * 2) 再去云端拿最新 ttf 地址，拿到就下载并重新应用
     */
    suspend fun ensureLatestFont(): Serializable = withContext(Dispatchers.IO) {
        mutex.withLock {
            val local = try {
                fontRepo.getFontFileIfExists()
            } catch (e: Throwable) {
                Log.e(TAG, "get local font failed: ${e.message}", e)
                null
            }

            if (local != null) {
                try {
                    applyFontFile(local, reason = "local")
                } catch (e: Throwable) {
                    Log.e(TAG, "load local font failed: ${e.message}", e)
                }
            } else {
                Log.w(TAG, "no local ttf yet, will force full sync")
            }

            // A local file that exists but fails to load still counts as present, so that case
            // does not force a full sync.
            val force = local == null

            val url = try {
                iconfontRepo.syncAndGetTtfUrl(force)
            } catch (e: Throwable) {
                Log.w(TAG, "syncAndGetTtfUrl failed (offline?) : ${e.message}")
                null
            }

            // With no usable URL the run ends here and any family already applied stays in place.
            if (url.isNullOrBlank()) {
                return@withLock if (_fontFamily.value == null) {
                    Log.w(TAG, "ensureLatestFont() no url and no local fontFamily applied")
                } else {
                    Log.i(TAG, "ensureLatestFont() no url, keep current fontFamily")
                }
            }

            // Download, confirm and apply failures are only logged; confirmTtfSaved runs only
            // after downloadTtf returns, and before the new file is applied.
            runCatching {
                val newTtf = fontRepo.downloadTtf(url)
                iconfontRepo.confirmTtfSaved()
                applyFontFile(newTtf, reason = "remote")
            }.onFailure { e ->
                Log.w(TAG, "download/apply remote ttf failed: ${e.message}")
            }
        }
    }

    private suspend fun applyFontFile(file: File, reason: String) {
        // A missing or zero-length file is skipped, so the current family is kept.
        if (!file.exists() || file.length() <= 0L) {
            Log.w(TAG, "applyFontFile($reason) invalid file path=${file.absolutePath}, size=${file.length()}")
            return
        }
        Log.i(TAG, "ttf ready ($reason) path=${file.absolutePath}, size=${file.length()}")
        // The family is built on the Default dispatcher rather than the IO one the caller runs on.
        val family = withContext(Dispatchers.Default) {
            buildIconFontFamilyFromFile(file)
        }
        _fontFamily.value = family
        Log.i(TAG, "fontFamily applied ($reason)")
    }
}
