/*
 * Downloads an icon font over HTTP into the app's files directory and exposes the saved file.
 * downloadTtf streams to a temporary file, rejects results under 1024 bytes, then swaps it in as
 * the font file; the other methods only check that file's existence and size.
 */
package com.jalvirix.rumian.data.repository.iconfont

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class IconfontFontRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttp: OkHttpClient
) {

    /**
     * Any access to fontFile or tmpFile reads dir, so the directory is created before either is
     * used.
     */
    private val dir by lazy { File(context.filesDir, "iconfont").apply { mkdirs() } }
    private val fontFile by lazy { File(dir, "iconfont.ttf") }
    private val tmpFile by lazy { File(dir, "iconfont.tmp") }

    fun getLocalFontFile(): File = fontFile

    /**
     * An empty file counts as no font.
     */
    fun hasLocalFont(): Boolean = fontFile.exists() && fontFile.length() > 0L

    fun getFontFileIfExists(): File? {
        return if (fontFile.exists() && fontFile.length() > 0L) fontFile else null
    }

    suspend fun downloadTtf(ttfUrl: String): File = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(ttfUrl).get().build()
        val resp = okHttp.newCall(req).execute()
        if (!resp.isSuccessful) {
            resp.close()
            error("download ttf failed: ${resp.code}")
        }
        val body = resp.body ?: run {
            resp.close()
            error("download ttf empty body")
        }
        // Writing to the temp file first leaves any existing font untouched if the download fails
        // midway.
        tmpFile.outputStream().use { out ->
            body.byteStream().use { input -> input.copyTo(out) }
        }
        resp.close()

        // 简单校验：至少 1KB（防空文件）
        if (!tmpFile.exists() || tmpFile.length() < 1024L) {
            tmpFile.delete()
            error("download ttf failed: file too small")
        }

        // 用临时文件替换正式文件
        if (fontFile.exists()) fontFile.delete()
        // If renameTo returns false, the temp file is copied over the font file and then deleted.
        if (!tmpFile.renameTo(fontFile)) {
            // 保底：拷贝
            tmpFile.copyTo(fontFile, overwrite = true)
            tmpFile.delete()
        }

        Log.i(TAG, "ttf saved=${fontFile.absolutePath}, size=${fontFile.length()}")
        fontFile
    }

    companion object {
        private const val TAG = "Iconfont"
    }
}
