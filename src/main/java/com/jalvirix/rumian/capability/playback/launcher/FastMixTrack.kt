package com.jalvirix.rumian.capability.playback.launcher

import android.net.Uri
import com.jalvirix.rumian.core.database.entity.SoundEntity

/**
 * 快速混音中的一条音轨：声音实体、解析后的 URI 与音量百分比。
 */
internal data class FastMixTrack(
    val sound: SoundEntity,
    val uri: Uri,
    val volumePercent: Int,
)
