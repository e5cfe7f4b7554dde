/*
 * Describes a launched mix as either full or preview playback, each carrying its mix id and
 * integer target type.
 */
package com.jalvirix.rumian.capability.playback.launcher

sealed interface MixPlaybackLaunchResult {
    val mixId: Long
    val targetType: Int

    data class Full(
        override val mixId: Long,
        override val targetType: Int,
    ) : MixPlaybackLaunchResult

    data class Preview(
        override val mixId: Long,
        override val targetType: Int,
    ) : MixPlaybackLaunchResult
}
