/*
 * Wraps Firebase Crashlytics so the app can log breadcrumbs and non-fatal errors whether or not
 * Firebase is configured. initialize fills the shared crashlytics field. Until it does, and
 * whenever setup fails, every other call does nothing. recordNonFatal drops errors judged expected
 * before tagging and sending the rest.
 */
package com.jalvirix.rumian.core.observability

import android.content.Context
import android.util.Log
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Firebase Crashlytics 的上报入口。
 */
object CrashReporter {
    private const val TAG = "CrashReporter"

    /**
     * Volatile so that a reporter set by initialize on one thread is seen by calls on other
     * threads.
     */
    @Volatile
    private var crashlytics: FirebaseCrashlytics? = null

    fun initialize(context: Context, collectionEnabled: Boolean) {
        // A null result, from having no Firebase apps or from any thrown error, leaves the
        // reporter as a no-op.
        crashlytics = try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                Log.i(TAG, "Firebase 未配置，Crashlytics 保持关闭")
                null
            } else {
                FirebaseCrashlytics.getInstance().apply {
                    setCrashlyticsCollectionEnabled(collectionEnabled)
                }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Crashlytics 初始化失败，已降级为 no-op", e)
            null
        }
    }

    fun setCollectionEnabled(enabled: Boolean) {
        runCatching { crashlytics?.setCrashlyticsCollectionEnabled(enabled) }
            .onFailure { e -> Log.w(TAG, "切换 Crashlytics 采集状态失败", e) }
    }

    fun breadcrumb(area: String, message: String) {
        crashlytics?.log("${area.take(32)}: ${message.take(160)}")
    }

    fun recordNonFatal(area: String, operation: String, error: Throwable) {
        if (isExpectedTransient(error)) return
        val reporter = crashlytics ?: return
        runCatching {
            reporter.setCustomKey("area", area.take(32))
            reporter.setCustomKey("operation", operation.take(48))
            reporter.setCustomKey("exception_type", error::class.java.simpleName.take(64))
            reporter.recordException(error)
        }.onFailure { e -> Log.w(TAG, "non-fatal 上报失败", e) }
    }

    // 沿 cause 链最多检查 8 层，网络/取消/业务/4xx 错误视为预期内，不上报
    private fun isExpectedTransient(error: Throwable): Boolean {
        var current: Throwable? = error
        // HTTP codes below 500 count as expected. A 500 or higher falls through so that its cause
        // is checked.
        repeat(8) {
            when (current) {
                is CancellationException,
                is UnknownHostException,
                is SocketTimeoutException,
                is IOException,
                is ApiBusinessException -> return true
                is HttpException -> if (current.code() < 500) return true
            }
            // A null cause ends the search with false. For example, an error whose cause is an
            // UnknownHostException returns true on the second pass.
            current = current?.cause ?: return false
        }
        return false
    }
}
