package com.jalvirix.rumian.capability.playback.session

import android.net.Uri
import com.jalvirix.rumian.core.database.entity.SoundEntity
import javax.inject.Singleton

/**
 * Only one instance is kept per injection component that provides this class.
 */
@Singleton
class SleepSessionManager {

    // A restored sleep mix track: its snapshot, sound, URI and preview settings.
    private data class RestoredSleepMixTrack(
        val snapshot: SleepMixTrackSnapshot,
        val sound: SoundEntity,
        val uri: Uri,
        val isPreview: Boolean,
        val previewDurationSec: Int?
    )

}
