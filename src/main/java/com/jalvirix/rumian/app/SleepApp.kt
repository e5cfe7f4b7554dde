/*
 * Application entry point that initializes crash reporting on every start and holds back
 * privacy-sensitive runtime work until consent exists. onCreate reads the persisted consent,
 * passes it to the crash reporter, and starts the runtime only when consent was already stored;
 * otherwise startPrivacySensitiveRuntime must be called later. That method registers process
 * lifecycle observers and schedules delayed background jobs on an IO scope. The class also
 * supplies the app-wide Coil ImageLoader, sizing its memory cache by device memory.
 */
package com.jalvirix.rumian.app

import android.app.ActivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.jalvirix.rumian.capability.playback.sleeprecord.SleepPlaybackRecorder
import com.jalvirix.rumian.capability.sleepmonitor.lifecycle.AppVisibilityObserver
import com.jalvirix.rumian.core.database.maintenance.LocalStorageMaintenance
import com.jalvirix.rumian.core.observability.CrashReporter
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.data.repository.content.ContentSyncLifecycleObserver
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltAndroidApp
class SleepApp : Hilt_SleepApp(), ImageLoaderFactory {
    @Inject
    lateinit var appVisibilityObserverProvider: Provider<AppVisibilityObserver>

    @Inject
    lateinit var contentSyncLifecycleObserverProvider: Provider<ContentSyncLifecycleObserver>

    @Inject
    lateinit var localStorageMaintenanceProvider: Provider<LocalStorageMaintenance>

    @Inject
    lateinit var sleepPlaybackRecorderProvider: Provider<SleepPlaybackRecorder>

    /**
     * SupervisorJob keeps one failing job from cancelling the other; this class never cancels the
     * scope.
     */
    private val maintenanceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var privacySensitiveRuntimeStarted = false

    override fun onCreate() {
        super.onCreate()
        val privacyConsentAccepted = PrivacyConsentManager.hasPersistedConsent(this)
        CrashReporter.initialize(
            this,
            privacyConsentAccepted,
        )
        if (privacyConsentAccepted) {
            startPrivacySensitiveRuntime()
        }
    }

    /**
     * Only the first call does any work. Each observer is registered inside its own runCatching,
     * so a failure with one is reported without blocking the other; addObserver needs the main
     * thread, and a call from another thread fails and is only reported.
     */
    @Synchronized
    fun startPrivacySensitiveRuntime() {
        if (privacySensitiveRuntimeStarted) return
        privacySensitiveRuntimeStarted = true

        CrashReporter.setCollectionEnabled(true)
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle
        runCatching {
            processLifecycle.addObserver(appVisibilityObserverProvider.get())
        }.onFailure { throwable ->
            CrashReporter.recordNonFatal("app_startup", "register_visibility_observer", throwable)
        }
        runCatching {
            processLifecycle.addObserver(contentSyncLifecycleObserverProvider.get())
        }.onFailure { throwable ->
            CrashReporter.recordNonFatal("app_startup", "register_content_sync_observer", throwable)
        }
        // The recorder starts after 1.2 s and storage maintenance after 5 s; failures in both are
        // swallowed by runCatching and never reported.
        maintenanceScope.launch {
            delay(PLAYBACK_RECORDER_START_DELAY_MS)
            runCatching { sleepPlaybackRecorderProvider.get().start() }
        }
        maintenanceScope.launch {
            delay(5_000)
            runCatching {
                localStorageMaintenanceProvider.get().runOnce()
            }
        }
    }

    override fun newImageLoader(): ImageLoader {
        val activityManager = getSystemService(ActivityManager::class.java)
        // Low-RAM devices get 8% of available app memory for the image memory cache instead of
        // 16%.
        val memoryCachePercent = if (activityManager?.isLowRamDevice == true) {
            LOW_RAM_IMAGE_MEMORY_CACHE_PERCENT
        } else {
            DEFAULT_IMAGE_MEMORY_CACHE_PERCENT
        }
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(memoryCachePercent)
                    .build()
            }
            .diskCache {
                // The disk cache is capped at 256 MiB (256 × 1024 × 1024 bytes) under cacheDir,
                // and respectCacheHeaders(false) caches images regardless of HTTP cache headers.
                DiskCache.Builder()
                    .directory(File(cacheDir, "image_cache"))
                    .maxSizeBytes(256L * 1024L * 1024L)
                    .build()
            }
            .respectCacheHeaders(false)
            .build()
    }

    private companion object {
        const val DEFAULT_IMAGE_MEMORY_CACHE_PERCENT = 0.16
        const val LOW_RAM_IMAGE_MEMORY_CACHE_PERCENT = 0.08
        const val PLAYBACK_RECORDER_START_DELAY_MS = 1_200L
    }
}
