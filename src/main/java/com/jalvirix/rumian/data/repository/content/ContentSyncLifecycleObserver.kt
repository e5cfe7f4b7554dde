/*
 * Ties one content sync job to the foreground: onStart replaces any tracked job with a new one,
 * and onStop cancels it. The coordinator is taken from its Provider only inside the coroutine.
 */
package com.jalvirix.rumian.data.repository.content

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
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
 * Starts a best-effort content sync whenever the app comes to the foreground.
 * The first sync is delayed; failures other than cancellation are ignored.
 */
@Singleton
class ContentSyncLifecycleObserver @Inject constructor(
    private val coordinatorProvider: Provider<ContentSyncCoordinator>,
) : DefaultLifecycleObserver {
    private var job: Job? = null
    /**
     * SupervisorJob keeps the scope usable after a child fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * getAndSet lets only the first launched coroutine see true; if that one is cancelled during
     * its delay, later starts still skip the delay.
     */
    private val firstForeground = AtomicBoolean(true)

    override fun onStart(owner: LifecycleOwner) {
        job?.cancel()
        job = scope.launch {
            if (firstForeground.getAndSet(false)) {
                delay(FIRST_FOREGROUND_SYNC_DELAY_MS)
            }
            // Cancellation is rethrown so that a cancel from onStop ends the job instead of being
            // swallowed.
            runCatching {
                coordinatorProvider.get().syncChangedContent()
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        job?.cancel()
        job = null
    }

    private companion object {
        const val FIRST_FOREGROUND_SYNC_DELAY_MS = 2_000L
    }
}
