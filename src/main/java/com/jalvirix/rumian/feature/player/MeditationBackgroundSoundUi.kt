/*
 * Immutable display data for one background sound, keyed by id, whose icon code, colour and image
 * are all optional and default to null.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.core.ui.image.ImageResourceRef

data class MeditationBackgroundSoundUi(
    val id: Long,
    val name: String,
    val displayName: String = name,
    val iconCode: String? = null,
    val colorHex: String? = null,
    val imageRef: ImageResourceRef? = null
)
