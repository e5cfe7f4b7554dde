/*
 * Wraps a receiver-style composable lambda so it can be called with the BoxWithConstraintsScope as
 * a plain argument, which is then passed on as the receiver.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

internal class SliderScaffoldExtraTrackContent(
    private val extraTrackContent: @Composable BoxWithConstraintsScope.() -> Unit,
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        extraTrackContent(boxWithConstraintsScope)
    }
}
