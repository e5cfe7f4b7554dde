/*
 * Models the player backdrop as either story imagery or a gradient defined by its top colour.
 */
package com.jalvirix.rumian.feature.player.model

import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.image.ImageResourceRef

sealed interface PlayerBackgroundUi {
    /**
     * imageRef is nullable, while legacyUrl is always set.
     */
    data class Story(
        val imageRef: ImageResourceRef?,
        val legacyUrl: String,
    ) : PlayerBackgroundUi

    data class Gradient(
        val topColor: Color,
    ) : PlayerBackgroundUi
}
