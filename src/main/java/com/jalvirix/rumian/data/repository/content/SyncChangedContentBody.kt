/*
 * Launches, inside the caller's scope, one concurrent sync task for each dataset whose manifest
 * version isBehind the local one, then waits for them all. The result holds one Unit per launched
 * task, so it is empty when nothing needed syncing; awaitAll rethrows a task's failure.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.network.dto.ContentManifestItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.syncChangedContentBody(
    coordinator: ContentSyncCoordinator,
    datasets: Map<String, ContentManifestItemDto>,
    localVersions: Map<String, Int>,
): List<Unit> {
    // Tasks start as soon as they are added and are joined only at the end.
    val deferred = mutableListOf<Deferred<Unit>>()
    // Missing manifest or local entries reach isBehind as null.
    if (coordinator.isBehind(
            datasets["category"]?.version,
            localVersions["category"],
        )
    ) {
        deferred.add(async { coordinator.syncCategory() })
    }

    val soundChanged = coordinator.isBehind(
        datasets["sound"]?.version,
        localVersions["sound"],
    )
    val refsChanged = coordinator.isBehind(
        datasets["sound_category_ref"]?.version,
        localVersions["sound_category_ref"],
    )
    // Either flag being true launches a single syncSounds; both being true still launches only
    // one.
    if (soundChanged || refsChanged) {
        // Sounds and their category refs are synced together by one task.
        deferred.add(async { coordinator.syncSounds() })
    }

    if (coordinator.isBehind(
            datasets["sleep_background_sound"]?.version,
            localVersions["sleep_background_sound"],
        )
    ) {
        deferred.add(async { coordinator.syncSleepBackgroundSound() })
    }
    if (coordinator.isBehind(
            datasets["combination_sound"]?.version,
            localVersions["combination_sound"],
        )
    ) {
        deferred.add(async { coordinator.syncCombinationSound() })
    }
    if (coordinator.isBehind(
            datasets["content_collection"]?.version,
            localVersions["content_collection"],
        )
    ) {
        deferred.add(async { coordinator.syncContentCollection() })
    }

    return deferred.awaitAll()
}
