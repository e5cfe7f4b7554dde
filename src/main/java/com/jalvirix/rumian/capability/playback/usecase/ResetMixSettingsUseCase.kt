/*
 * Restores each primary track's volume and speed from a recipe by reading the playback manager's
 * state and sending volume, play-toggle and speed calls back to it. A track's recipe comes from
 * the first source that holds its soundId: the active preset's recipe, then the caller's fallback,
 * then a built-in default.
 */
package com.jalvirix.rumian.capability.playback.usecase

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.normalizedMixRecipe
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 重置混音设置 UseCase
 *
 * 将混音设置恢复到当前预设的录入值；若当前没有预设，则使用回退配方；都没有时使用默认值：100%音量、1.0x倍速。
 * 背景/环境声音通常不在重置范围内，保持不变。
 *
 * 内部自行观察播放状态，不需要外部传入 playingSoundIds。
 *
 * 使用 Mutex 确保互斥：防止并发的重置操作交错执行。
 */
@Singleton
class ResetMixSettingsUseCase @Inject constructor(
    private val playback: AudioPlaybackManager,
) {

    private val resetMutex = Mutex()

    /**
     * 重置混音设置
     *
     * @param scope 重置范围（音量/倍速/全部）
     * @param fallbackRecipe 没有预设时的回退配方
     */
    suspend operator fun invoke(
        scope: MixSettingsResetScope = MixSettingsResetScope.ALL,
        fallbackRecipe: List<MixTrackRecipe> = emptyList()
    ) = resetMutex.withLock {
        // State is read once to pick the tracks and recipes; the calls below change the manager's
        // state, so it is read again for the play check.
        val state = playback.state.value
        val tracks = state.primaryMixTracks()
        if (tracks.isEmpty()) return@withLock

        // 优先使用当前预设的录入值；若无预设，则使用回退配方；都没有则兜底 100%/1.0x
        val presetMap = (state.presetMixRecipe.takeIf { state.presetMixId != null } ?: emptyList())
            .normalizedMixRecipe().associateBy { it.soundId }
        val fallbackRecipeMap = fallbackRecipe.normalizedMixRecipe().associateBy { it.soundId }

        // 用录入值逐个恢复主轨声音的设置
        tracks.forEach { track ->
            val recipe = presetMap[track.soundId]
                ?: fallbackRecipeMap[track.soundId]
                ?: MixTrackRecipe(soundId = track.soundId, volumePercent = 100, speed = 1f)
            if (scope == MixSettingsResetScope.VOLUME || scope == MixSettingsResetScope.ALL) {
                // Percent becomes a 0–1 gain; for example, 50 becomes 0.5f.
                playback.setWhiteNoiseVolume(track.soundId, recipe.volumePercent / 100f)
                // 按音量同步播放状态：音量为 0 时停止播放，否则确保播放；声音已不存在则跳过
                val currentTrack = playback.state.value.whiteNoises.find {
                    it.soundId == track.soundId
                } ?: return@forEach
                val shouldPlay = recipe.volumePercent > 0
                // The toggle runs only on a mismatch: a playing track reset to 0% is stopped, and
                // a paused track reset to 40% is started.
                if (currentTrack.isPlaying != shouldPlay) playback.toggleWhiteNoise(track.soundId)
            }
            if (scope == MixSettingsResetScope.SPEED || scope == MixSettingsResetScope.ALL) {
                playback.setWhiteNoiseSpeed(track.soundId, recipe.speed)
            }
        }
    }
}
