/*
 * Passes app start and stop events on to the sleep session manager. A start schedules a foreground
 * call after 700 ms, and the next start or a stop cancels it. The manager is fetched lazily
 * through a Provider and cached, and stops reach it only after it has been fetched. Manager errors
 * are recorded as non-fatal reports.
 */
package com.jalvirix.rumian.capability.sleepmonitor.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.core.observability.CrashReporter
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 将应用前后台切换通知给睡眠会话管理器。
 */
@Singleton
class AppVisibilityObserver @Inject constructor(
    private val sleepSessionManagerProvider: Provider<SleepSessionManager>,
) : DefaultLifecycleObserver {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and Main.immediate runs on
     * the main thread without an extra dispatch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var resolvedManager: SleepSessionManager? = null
    /**
     * Holds the pending delayed foreground call; it is null after a stop.
     */
    private var foregroundJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        // 延迟片刻再通知进入前台；期间若再次切换则取消上一次的通知。
        foregroundJob?.cancel()
        foregroundJob = scope.launch {
            // Example: if a stop arrives 500 ms after a start, the call is cancelled here and no
            // foreground call is made. If the manager was never resolved, no background call is
            // made either.
            delay(700)
            // Cancellation during the delay is thrown outside runCatching, so it is not reported.
            runCatching {
                manager().onAppMovedToForeground()
            }.onFailure { throwable ->
                CrashReporter.recordNonFatal(
                    area = "app_lifecycle",
                    operation = "resolve_sleep_runtime",
                    error = throwable,
                )
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        foregroundJob?.cancel()
        foregroundJob = null
        // 只通知已解析过的管理器，不为进入后台而新建实例。
        runCatching {
            resolvedManager?.onAppMovedToBackground()
        }.onFailure { throwable ->
            CrashReporter.recordNonFatal(
                area = "app_lifecycle",
                operation = "sleep_runtime_background",
                error = throwable,
            )
        }
    }

    private fun manager(): SleepSessionManager {
        return resolvedManager ?: sleepSessionManagerProvider.get().also { resolvedManager = it }
    }
}
