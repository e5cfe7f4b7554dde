package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plays the combination mix and the user combination mix for a sleep launch request,
 * normalising the request, syncing its media metadata and falling back to the
 * launcher when no persisted snapshot can be played.
 */
@Singleton
class SleepSessionManager @Inject constructor(
    private val mixPlaybackLauncher: MixPlaybackLauncher
) {

    /**
     * Unlike playCombinationMix, this forces targetType 5 before normalising, so the snapshot
     * lookup and metadata sync use the user-mix type whatever type the caller sent.
     */
    private suspend fun playUserCombinationMix(request: SleepLaunchRequest) {
        // Without a recommend id nothing is played and no metadata is synced.
        val userMixId = request.recommendContentId ?: return
        // 以用户组合的目标类型归一化展示请求。
        val requestForUserMix = normalizeMixDisplayRequest(
            request.copy(
                targetType = 5
            )
        )
        // Syncing before the snapshot attempt means the metadata is updated even when the snapshot
        // plays and the launcher is skipped.
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = request,
            resolvedRequest = requestForUserMix
        )
        if (playPersistedMixSnapshot(requestForUserMix, true)) {
            return
        }
        val launchRequest = mixPlaybackLauncher.launchUserMix(userMixId)
        // Re-sync against the launcher's resolved type and mix id, which may differ from the
        // requested target.
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = requestForUserMix,
            resolvedRequest = requestForUserMix.copy(
                targetType = launchRequest.targetType,
                targetId = launchRequest.mixId,
                contentKind = SleepAssistantContentKind.Mix
            )
        )
    }

    private suspend fun playCombinationMix(request: SleepLaunchRequest) {
        val mixId = request.recommendContentId ?: return
        // 先补齐展示所需的信息，再进入真正播放。
        val requestForMix = normalizeMixDisplayRequest(request)
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = request,
            resolvedRequest = requestForMix
        )
        // 快照优先：有可播放的持久化组合快照时直接播放。
        if (playPersistedMixSnapshot(requestForMix, true)) {
            return
        }
        // 没有可用快照时，按推荐 id 交给 launcher 启动预设组合。
        val launchRequest = mixPlaybackLauncher.launchPresetMix(mixId)
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = requestForMix,
            resolvedRequest = requestForMix.copy(
                targetType = launchRequest.targetType,
                targetId = launchRequest.mixId,
                contentKind = SleepAssistantContentKind.Mix
            )
        )
    }
}
